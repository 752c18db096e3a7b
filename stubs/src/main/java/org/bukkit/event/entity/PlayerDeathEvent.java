/*
 * Stand-in for the Paper API's PlayerDeathEvent: the drops, keepInventory, and Paper's items to
 * keep, which go back into the inventory after the drops fall. Paper's death can be cancelled.
 */
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends CancellableEvent {
  private final Player player;
  private final List<ItemStack> drops;
  private final List<ItemStack> itemsToKeep = new ArrayList<>();
  private boolean keepInventory;

  public PlayerDeathEvent(Player player, List<ItemStack> drops, boolean keepInventory) {
    this.player = player;
    this.drops = drops;
    this.keepInventory = keepInventory;
  }

  public Player getEntity() {
    return player;
  }

  public List<ItemStack> getDrops() {
    return drops;
  }

  public boolean getKeepInventory() {
    return keepInventory;
  }

  public void setKeepInventory(boolean keepInventory) {
    this.keepInventory = keepInventory;
  }

  public List<ItemStack> getItemsToKeep() {
    return itemsToKeep;
  }
}
