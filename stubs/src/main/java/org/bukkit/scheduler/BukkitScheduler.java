/*
 * Stand-in for the Paper API's BukkitScheduler: tasks on the main thread's tick loop.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
  /** Runs on the next tick. */
  BukkitTask runTask(Plugin plugin, Runnable task);

  BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
