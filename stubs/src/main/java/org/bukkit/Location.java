/*
 * Stand-in for the Paper API's Location: a world and a position in it. Sounds are played at one,
 * and nothing here reads it back.
 */
package org.bukkit;

public class Location {
  public Location(World world, double x, double y, double z) {
  }
}
