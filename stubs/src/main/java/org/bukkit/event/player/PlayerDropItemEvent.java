/*
 * Stand-in for the Paper API's PlayerDropItemEvent: a player throws an item on the ground.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public class PlayerDropItemEvent extends CancellableEvent {
  private final Player player;
  private final Item drop;

  public PlayerDropItemEvent(Player player, Item drop) {
    this.player = player;
    this.drop = drop;
  }

  public Player getPlayer() {
    return player;
  }

  public Item getItemDrop() {
    return drop;
  }
}
