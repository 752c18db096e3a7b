/*
 * Stand-in for Paper's PlayerInventorySlotChangeEvent: fired after a slot of a player's inventory
 * changed, with the old and the new stack.
 */
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerInventorySlotChangeEvent extends Event {
  private final Player player;
  private final int slot;
  private final ItemStack oldItemStack;
  private final ItemStack newItemStack;

  public PlayerInventorySlotChangeEvent(Player player, int slot, ItemStack oldItemStack,
      ItemStack newItemStack) {
    this.player = player;
    this.slot = slot;
    this.oldItemStack = oldItemStack;
    this.newItemStack = newItemStack;
  }

  public Player getPlayer() {
    return player;
  }

  public int getSlot() {
    return slot;
  }

  public ItemStack getOldItemStack() {
    return oldItemStack.clone();
  }

  public ItemStack getNewItemStack() {
    return newItemStack.clone();
  }
}
