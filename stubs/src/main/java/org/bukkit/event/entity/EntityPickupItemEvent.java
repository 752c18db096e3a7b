/*
 * Stand-in for the Paper API's EntityPickupItemEvent: an entity is about to pick up a ground item.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.CancellableEvent;

public class EntityPickupItemEvent extends CancellableEvent {
  private final LivingEntity entity;
  private final Item item;
  private final int remaining;

  public EntityPickupItemEvent(LivingEntity entity, Item item, int remaining) {
    this.entity = entity;
    this.item = item;
    this.remaining = remaining;
  }

  public LivingEntity getEntity() {
    return entity;
  }

  public Item getItem() {
    return item;
  }

  public int getRemaining() {
    return remaining;
  }
}
