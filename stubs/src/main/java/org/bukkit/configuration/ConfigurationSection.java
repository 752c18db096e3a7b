/*
 * Stand-in for the Paper API's ConfigurationSection: values under dotted paths, with Bukkit's
 * lenient typed getters (a value of another type gives the default).
 */
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;
import org.bukkit.inventory.ItemStack;

public interface ConfigurationSection {
  Set<String> getKeys(boolean deep);

  boolean contains(String path);

  Object get(String path);

  void set(String path, Object value);

  String getString(String path);

  String getString(String path, String def);

  int getInt(String path, int def);

  long getLong(String path);

  boolean getBoolean(String path, boolean def);

  List<?> getList(String path);

  List<String> getStringList(String path);

  ItemStack getItemStack(String path);

  ConfigurationSection getConfigurationSection(String path);

  boolean isString(String path);

  boolean isInt(String path);

  boolean isBoolean(String path);
}
