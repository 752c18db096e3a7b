/*
 * Stand-in for the Paper API's YamlConfiguration: reads and writes YAML through SnakeYAML. Maps
 * become sections; a map tagged "==" with a class name is read back through that class's static
 * deserialize(Map), and ConfigurationSerializable values are written that way.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Reads YAML into this section's map and writes it back, with none of the header, path-separator
 * or other options that Bukkit's class offers.
 */
public class YamlConfiguration extends MemorySection {
  private static final String TYPE_KEY = "==";

  private static Yaml yaml() {
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    options.setIndent(2);
    return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options);
  }

  public void load(File file) throws IOException, InvalidConfigurationException {
    loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
  }

  public void loadFromString(String contents) throws InvalidConfigurationException {
    Object root;
    try {
      // Comments in the text are lost, whereas Bukkit parses and keeps them by default.
      root = yaml().load(contents);
    } catch (YAMLException exception) {
      throw new InvalidConfigurationException(exception.getMessage(), exception);
    }
    if (root != null && !(root instanceof Map)) {
      throw new InvalidConfigurationException("Top level is not a Map.");
    }
    map.clear();
    if (root != null) {
      fill(this, (Map<?, ?>) root);
    }
  }

  private static void fill(MemorySection section, Map<?, ?> values)
      throws InvalidConfigurationException {
    for (Map.Entry<?, ?> entry : values.entrySet()) {
      String key = String.valueOf(entry.getKey());
      if (entry.getValue() instanceof Map<?, ?> child && !child.containsKey(TYPE_KEY)) {
        MemorySection nested = new MemorySection();
        fill(nested, child);
        section.set(key, nested);
      } else {
        section.set(key, read(entry.getValue()));
      }
    }
  }

  private static Object read(Object value) throws InvalidConfigurationException {
    if (!(value instanceof Map<?, ?> tagged)) {
      return value;
    }
    try {
      // Only a public static deserialize(Map) is tried; Bukkit also accepts valueOf(Map) or a Map
      // constructor and resolves registered aliases.
      return Class.forName(String.valueOf(tagged.get(TYPE_KEY)))
          .getMethod("deserialize", Map.class).invoke(null, tagged);
    } catch (ReflectiveOperationException | RuntimeException exception) {
      throw new InvalidConfigurationException("Cannot read " + tagged.get(TYPE_KEY), exception);
    }
  }

  public String saveToString() {
    return map.isEmpty() ? "" : yaml().dump(write(this));
  }

  public void save(File file) throws IOException {
    File parent = file.getAbsoluteFile().getParentFile();
    Files.createDirectories(parent.toPath());
    Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
  }

  private static Object write(Object value) {
    if (value instanceof MemorySection section) {
      Map<String, Object> out = new LinkedHashMap<>();
      for (String key : section.getKeys(false)) {
        out.put(key, write(section.get(key)));
      }
      return out;
    }
    if (value instanceof ConfigurationSerializable serializable) {
      Map<String, Object> out = new LinkedHashMap<>();
      out.put(TYPE_KEY, value.getClass().getName());
      serializable.serialize().forEach((key, child) -> out.put(key, write(child)));
      return out;
    }
    if (value instanceof List<?> list) {
      return list.stream().map(YamlConfiguration::write).toList();
    }
    return value;
  }
}
