/*
 * Stand-in for the Paper API's Command: a command with its plugin.yml usage line.
 */
package org.bukkit.command;

public abstract class Command {
  private String usage = "";

  public String getUsage() {
    return usage;
  }

  public Command setUsage(String usage) {
    this.usage = usage == null ? "" : usage;
    return this;
  }
}
