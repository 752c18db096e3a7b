/*
 * Stand-in for the Paper API's EventPriority: handlers run from LOWEST to MONITOR.
 */
package org.bukkit.event;

public enum EventPriority {
  LOWEST, NORMAL, MONITOR
}
