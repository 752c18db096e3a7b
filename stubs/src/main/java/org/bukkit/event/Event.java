/*
 * Stand-in for the Paper API's Event: the base of every event the stand-in server fires. Handlers
 * are found by reflection, so no HandlerList is kept.
 */
package org.bukkit.event;

public abstract class Event {
  public String getEventName() {
    return getClass().getSimpleName();
  }
}
