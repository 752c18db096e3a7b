/*
 * Stand-in for the Paper API's PlayerInventory: slots 0-8 are the hotbar, 9-35 the storage.
 */
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
  /** A copy of the held stack; AIR when the hand is empty. */
  ItemStack getItemInMainHand();

  void setItemInMainHand(ItemStack item);

  int getHeldItemSlot();

  void setHeldItemSlot(int slot);
}
