/*
 * Stand-in for the Paper API's World: a world is known here by its name only.
 */
package org.bukkit;

public interface World {
  String getName();
}
