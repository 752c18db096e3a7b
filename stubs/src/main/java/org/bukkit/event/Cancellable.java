/*
 * Stand-in for the Paper API's Cancellable: an event whose outcome a handler may stop.
 */
package org.bukkit.event;

public interface Cancellable {
  boolean isCancelled();

  void setCancelled(boolean cancel);
}
