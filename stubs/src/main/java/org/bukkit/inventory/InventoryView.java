/*
 * Stand-in for the Paper API's InventoryView: the top inventory a player has open over their own.
 */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
  Inventory getTopInventory();

  Inventory getBottomInventory();

  HumanEntity getPlayer();
}
