/*
 * Stand-in for Folia's EntityScheduler: tasks that follow one entity.
 */
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;

public interface EntityScheduler {
  /**
   * Runs the task after the delay, or retired instead when the entity is gone by then; false when
   * the entity is already gone.
   */
  boolean execute(Plugin plugin, Runnable run, Runnable retired, long delay);
}
