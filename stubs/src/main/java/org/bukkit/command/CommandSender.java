/*
 * Stand-in for the Paper API's CommandSender: an adventure Audience that takes legacy text,
 * BungeeCord components through spigot(), and answers permission checks.
 */
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.md_5.bungee.api.chat.BaseComponent;

public interface CommandSender extends Audience {
  void sendMessage(String message);

  boolean hasPermission(String permission);

  String getName();

  Spigot spigot();

  /** BungeeCord chat for a sender; the server's senders override sendMessage. */
  class Spigot {
    public void sendMessage(BaseComponent component) {
      throw new UnsupportedOperationException("Not supported by this sender");
    }
  }
}
