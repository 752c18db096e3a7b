/*
 * Stand-in for the Paper API's PlayerDropItemEvent: a player throws an item on the ground.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.event.CancellableEvent;

public class PlayerDropItemEvent extends CancellableEvent {
  private final Item drop;

  public PlayerDropItemEvent(Item drop) {
    this.drop = drop;
  }

  public Item getItemDrop() {
    return drop;
  }
}
