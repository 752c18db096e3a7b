/*
 * Stand-in for the Paper API's Player.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
  boolean isOnline();

  void playSound(Location location, String sound, float volume, float pitch);
}
