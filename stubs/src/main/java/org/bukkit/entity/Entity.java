/*
 * Stand-in for the Paper API's Entity: identity, place, and Folia's per-entity scheduler. Unlike
 * the real API it is no CommandSender; Player adds that.
 */
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
  UUID getUniqueId();

  World getWorld();

  Location getLocation();

  EntityScheduler getScheduler();
}
