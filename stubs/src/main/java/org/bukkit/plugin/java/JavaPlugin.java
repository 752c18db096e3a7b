/*
 * Stand-in for the Paper API's JavaPlugin: the base class of the plug-in's main class. The
 * stand-in server calls init once after creating it and setEnabled to run onEnable or onDisable.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
  private Server server;
  private PluginDescriptionFile description;
  private File dataFolder;
  private Logger logger;
  private boolean enabled;

  public final void init(Server server, PluginDescriptionFile description, File dataFolder,
      Logger logger) {
    this.server = server;
    this.description = description;
    this.dataFolder = dataFolder;
    this.logger = logger;
  }

  public void onEnable() {}

  public void onDisable() {}

  /** Runs onEnable or onDisable when the state changes; the flag is set before onEnable runs. */
  public final void setEnabled(boolean enabled) {
    if (this.enabled != enabled) {
      this.enabled = enabled;
      if (enabled) {
        onEnable();
      } else {
        onDisable();
      }
    }
  }

  @Override
  public final boolean isEnabled() {
    return enabled;
  }

  @Override
  public final String getName() {
    return description.getName();
  }

  @Override
  public final Server getServer() {
    return server;
  }

  @Override
  public final Logger getLogger() {
    return logger;
  }

  @Override
  public final File getDataFolder() {
    return dataFolder;
  }

  @Override
  public final PluginDescriptionFile getDescription() {
    return description;
  }

  /** This plug-in's command from plugin.yml, or null. */
  public PluginCommand getCommand(String name) {
    PluginCommand command = server.getPluginCommand(name);
    return command != null && command.getPlugin() == this ? command : null;
  }

  /** Copies a file of the plug-in's jar into the data folder, unless it is there and kept. */
  public void saveResource(String path, boolean replace) {
    File target = new File(dataFolder, path);
    if (target.exists() && !replace) {
      return;
    }
    try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
      if (in == null) {
        throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
      }
      Files.createDirectories(target.getAbsoluteFile().getParentFile().toPath());
      Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException exception) {
      logger.severe("Could not save " + path + ": " + exception);
    }
  }
}
