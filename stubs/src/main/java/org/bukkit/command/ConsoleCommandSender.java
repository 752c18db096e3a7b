/*
 * Stand-in for the Paper API's ConsoleCommandSender: the server console as a command sender.
 */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
