/*
 * Stand-in for the Paper API's PluginDescriptionFile: the parts of plugin.yml that the server and
 * the plug-in read (name, version, main class, description, commands and permission defaults).
 */
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
  private final Map<?, ?> values;

  public PluginDescriptionFile(String yaml) {
    Object root = new Yaml(new SafeConstructor(new LoaderOptions())).load(yaml);
    values = root instanceof Map<?, ?> map ? map : Map.of();
  }

  private String text(String key) {
    Object value = values.get(key);
    return value == null ? null : value.toString();
  }

  public String getName() {
    return text("name");
  }

  public String getVersion() {
    return text("version");
  }

  public String getMain() {
    return text("main");
  }

  public String getDescription() {
    return text("description");
  }

  /** Each command's name with its own settings (description, usage, aliases). */
  public Map<String, Map<?, ?>> getCommands() {
    Map<String, Map<?, ?>> commands = new LinkedHashMap<>();
    if (values.get("commands") instanceof Map<?, ?> map) {
      map.forEach((name, settings) -> commands.put(String.valueOf(name),
          settings instanceof Map<?, ?> entry ? entry : Map.of()));
    }
    return commands;
  }

  /** Each permission's default as written: true, false, op or not op. */
  public Map<String, String> getPermissionDefaults() {
    Map<String, String> defaults = new LinkedHashMap<>();
    if (values.get("permissions") instanceof Map<?, ?> map) {
      map.forEach((name, settings) -> defaults.put(String.valueOf(name),
          settings instanceof Map<?, ?> entry ? String.valueOf(entry.get("default")) : "op"));
    }
    return defaults;
  }
}
