/*
 * Stand-in for the Paper API's InventoryClickEvent: a click on a raw slot of an open view.
 */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends CancellableEvent {
  private final InventoryView view;
  private final int rawSlot;

  public InventoryClickEvent(InventoryView view, int rawSlot) {
    this.view = view;
    this.rawSlot = rawSlot;
  }

  public InventoryView getView() {
    return view;
  }

  public HumanEntity getWhoClicked() {
    return view.getPlayer();
  }

  public int getRawSlot() {
    return rawSlot;
  }
}
