/*
 * Passes the server's death, drop and pickup events to TrackingManager. Drops and pickups are
 * handled at MONITOR and skipped when cancelled, so only outcomes that stand change a record.
 * A pickup of a template or numbered item only schedules a scan for the next tick, when the item
 * is in the inventory and can be numbered or change owner there.
 */
package com.brinevex.tracking;

import com.brinevex.util.ItemKeys;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;

/** Hands tracking-relevant server events to {@link TrackingManager}. */
public class TrackingListener implements Listener {
  private final TrackingManager tracking;
  private final ItemKeys keys;

  public TrackingListener(TrackingManager tracking, ItemKeys keys) {
    this.tracking = tracking;
    this.keys = keys;
  }

  /**
   * MONITOR sees the final drops and keep-inventory setting after other plugins. Spigot's death
   * event cannot be cancelled; Paper's can, and a cancelled death drops nothing.
   */
  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onDeath(PlayerDeathEvent event) {
    tracking.handleDeath(event);
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onDrop(PlayerDropItemEvent event) {
    tracking.handleManualDrop(event.getItemDrop().getItemStack());
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onPickup(EntityPickupItemEvent event) {
    if (event.getEntity() instanceof Player player
        && keys.isManaged(event.getItem().getItemStack())) {
      tracking.scheduleProcess(player);
    }
  }
}
