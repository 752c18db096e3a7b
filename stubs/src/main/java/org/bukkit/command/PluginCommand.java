/*
 * Stand-in for the Paper API's PluginCommand: a plugin.yml command whose executor and tab
 * completer the plug-in sets. The stand-in server dispatches console and player lines to it.
 */
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
  private final Plugin owner;
  private CommandExecutor executor;
  private TabCompleter completer;

  public PluginCommand(Plugin owner) {
    this.owner = owner;
  }

  public Plugin getPlugin() {
    return owner;
  }

  public void setExecutor(CommandExecutor executor) {
    this.executor = executor;
  }

  public CommandExecutor getExecutor() {
    return executor;
  }

  public void setTabCompleter(TabCompleter completer) {
    this.completer = completer;
  }

  public TabCompleter getTabCompleter() {
    return completer;
  }
}
