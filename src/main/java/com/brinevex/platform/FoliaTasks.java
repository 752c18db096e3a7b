/*
 * Sends global work to Folia's global region scheduler and player work to each player's own entity
 * scheduler, so code that touches a player runs on the thread that owns that player's region.
 */
package com.brinevex.platform;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * {@link ServerTasks} that honours Folia's region threading.
 *
 * @param plugin the scheduling plugin
 */
public record FoliaTasks(Plugin plugin) implements ServerTasks {

  @Override
  public boolean isFolia() {
    return true;
  }

  @Override
  public Runnable repeat(Runnable action, long delay, long period) {
    ScheduledTask task = Bukkit.getGlobalRegionScheduler()
        .runAtFixedRate(plugin, scheduled -> action.run(), delay, period);
    return task::cancel;
  }

  @Override
  public Runnable later(Runnable action) {
    ScheduledTask task = Bukkit.getGlobalRegionScheduler()
        .run(plugin, scheduled -> action.run());
    return task::cancel;
  }

  @Override
  public void nextTick(Player player, Runnable action, Runnable retired) {
    // The entity scheduler's execute returns false once the player entity is retired. In that
    // case, or when the plugin is already disabled, retired runs right here on the calling thread.
    if (!plugin.isEnabled() || !player.getScheduler().execute(plugin, action, retired, 1L)) {
      retired.run();
    }
  }

  @Override
  public void runFor(Player player, Runnable action) {
    if (Bukkit.isOwnedByCurrentRegion(player)) {
      // Already on the player's region thread (e.g. inside an event).
      action.run();
    } else if (plugin.isEnabled()) {
      // Because the retired callback does nothing, the action is silently dropped if the player
      // leaves first.
      nextTick(player, action, () -> { });
    }
  }
}
