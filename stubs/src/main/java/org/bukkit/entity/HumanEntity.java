/*
 * Stand-in for the Paper API's HumanEntity: the inventory, the open view and the cursor.
 */
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity {
  String getName();

  PlayerInventory getInventory();

  InventoryView getOpenInventory();

  /** Opens the inventory as the top of a new view; null when the opening is refused. */
  InventoryView openInventory(Inventory inventory);

  void closeInventory();

  ItemStack getItemOnCursor();

  void setItemOnCursor(ItemStack item);
}
