/*
 * Defines the scheduling contract that the platforms implement. It covers global repeating and
 * one-shot tasks that return a cancel action, and per-player execution that must run in the
 * context owning that player.
 */
package com.brinevex.platform;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Internal scheduling abstraction across Spigot, Paper and Folia.
 */
public interface ServerTasks {

  /**
   * Runs a global repeating task.
   *
   * @param action task body
   * @param delay initial delay in ticks
   * @param period repeat period in ticks
   * @return cancel action
   */
  Runnable repeat(Runnable action, long delay, long period);

  /**
   * Runs a one-shot global task.
   *
   * @param action task body
   * @return cancel action
   */
  Runnable later(Runnable action);

  /**
   * Runs an action for a player once the server has ticked, retiring otherwise.
   *
   * @param player target player
   * @param action action to run while the player is online
   * @param retired fallback when the task cannot run
   */
  void nextTick(Player player, Runnable action, Runnable retired);

  /**
   * Runs immediately when current context owns the player, otherwise on the player's thread.
   *
   * @param player player whose region owns execution
   * @param action action body
   */
  void runFor(Player player, Runnable action);

  /**
   * Runs each online player's action in that player's owning scheduling context.
   *
   * @param action per-player action
   */
  default void forEachPlayer(Consumer<Player> action) {
    // Iterates a copy of the online players, so players joining or leaving while actions are
    // dispatched don't disturb the loop. Each action goes through runFor, which may run it
    // immediately or on a later tick.
    for (Player player : List.copyOf(Bukkit.getOnlinePlayers())) {
      runFor(player, () -> action.accept(player));
    }
  }

  /**
   * Returns whether tasks run on Folia's region schedulers.
   *
   * @return {@code true} on Folia
   */
  default boolean isFolia() {
    return false;
  }
}
