/*
 * Stand-in for the Paper API's Inventory: numbered slots, each empty (null) or holding a stack.
 */
package org.bukkit.inventory;

public interface Inventory {
  int getSize();

  ItemStack getItem(int slot);

  void setItem(int slot, ItemStack item);

  /** A copy of every slot, with null for an empty one. */
  ItemStack[] getContents();

  InventoryHolder getHolder();
}
