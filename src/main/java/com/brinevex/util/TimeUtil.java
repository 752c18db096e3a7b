/*
 * Formats how long ago a stored timestamp was, in the largest whole unit that fits, for the
 * menu's {original_time} and {current_time} lore.
 */
package com.brinevex.util;

/** Short relative times such as "5m ago". */
public final class TimeUtil {
  private TimeUtil() {}

  /** The time since {@code epochMillis}, such as "42s ago", "5m ago", "3h ago" or "3d ago". */
  public static String since(long epochMillis) {
    // A timestamp ahead of this server's clock (e.g. data moved from another machine) counts as
    // now rather than as a negative age.
    long seconds = Math.max(0, (System.currentTimeMillis() - epochMillis) / 1000);
    if (seconds < 1) {
      return "just now";
    }
    if (seconds < 60) {
      return seconds + "s ago";
    }
    if (seconds < 3600) {
      return seconds / 60 + "m ago";
    }
    if (seconds < 86400) {
      return seconds / 3600 + "h ago";
    }
    return seconds / 86400 + "d ago";
  }
}
