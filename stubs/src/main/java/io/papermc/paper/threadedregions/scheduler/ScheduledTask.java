/*
 * Stand-in for Folia's ScheduledTask. Its cancel returns nothing here, since no caller reads the
 * real API's cancel state.
 */
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
  void cancel();
}
