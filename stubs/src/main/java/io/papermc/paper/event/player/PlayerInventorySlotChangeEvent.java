/*
 * Stand-in for Paper's PlayerInventorySlotChangeEvent: fired after a slot of a player's inventory
 * changed, with the new stack.
 */
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerInventorySlotChangeEvent extends Event {
  private final Player player;
  private final ItemStack newItemStack;

  public PlayerInventorySlotChangeEvent(Player player, ItemStack newItemStack) {
    this.player = player;
    this.newItemStack = newItemStack;
  }

  public Player getPlayer() {
    return player;
  }

  public ItemStack getNewItemStack() {
    return newItemStack.clone();
  }
}
