/*
 * Stand-in for the Paper API's Plugin: what the server and other code ask of a loaded plug-in.
 */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
  String getName();

  Server getServer();

  boolean isEnabled();

  Logger getLogger();

  File getDataFolder();

  PluginDescriptionFile getDescription();
}
