/*
 * Schedules all work on the single Bukkit main-thread scheduler, so player actions need no thread
 * hop and only check that the player is still online. Each scheduling method returns the task's
 * cancel as a Runnable.
 */
package com.brinevex.platform;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * {@link ServerTasks} backed by the single Bukkit scheduler. Used on Spigot and on Paper outside
 * Folia.
 *
 * @param plugin the scheduling plugin
 */
public record BukkitTasks(Plugin plugin) implements ServerTasks {

  @Override
  public Runnable repeat(Runnable action, long delay, long period) {
    BukkitTask task = plugin.getServer().getScheduler().runTaskTimer(plugin, action, delay, period);
    return task::cancel;
  }

  @Override
  public Runnable later(Runnable action) {
    BukkitTask task = plugin.getServer().getScheduler().runTask(plugin, action);
    return task::cancel;
  }

  @Override
  public void nextTick(Player player, Runnable action, Runnable retired) {
    later(() -> {
      // The online check happens when the task runs one tick later, not when it is scheduled, so a
      // player who quits in between gets retired instead.
      if (player.isOnline()) {
        action.run();
      } else {
        retired.run();
      }
    });
  }

  @Override
  public void runFor(Player player, Runnable action) {
    if (player.isOnline()) {
      action.run();
    }
  }
}
