/*
 * Stand-in for the Paper API's MemorySection: a section kept as an ordered map whose nested
 * sections are MemorySections themselves.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps values in an insertion-ordered map whose nested sections are MemorySections; unlike
 * Bukkit, no root configuration or defaults stand behind it.
 */
public class MemorySection implements ConfigurationSection {
  protected final Map<String, Object> map = new LinkedHashMap<>();

  @Override
  public Set<String> getKeys(boolean deep) {
    Set<String> keys = new LinkedHashSet<>();
    map.forEach((key, value) -> {
      keys.add(key);
      if (deep && value instanceof MemorySection section) {
        section.getKeys(true).forEach(child -> keys.add(key + "." + child));
      }
    });
    return keys;
  }

  @Override
  public boolean contains(String path) {
    return get(path) != null;
  }

  @Override
  public Object get(String path) {
    return get(path, null);
  }

  /**
   * An empty path gives the default here, while Bukkit returns the section itself.
   */
  public Object get(String path, Object def) {
    int dot = path.indexOf('.');
    if (dot < 0) {
      return map.getOrDefault(path, def);
    }
    return map.get(path.substring(0, dot)) instanceof MemorySection child
        ? child.get(path.substring(dot + 1), def) : def;
  }

  /** Creates the sections on the way; null removes the value. */
  @Override
  public void set(String path, Object value) {
    int dot = path.indexOf('.');
    if (dot < 0) {
      if (value == null) {
        map.remove(path);
      } else {
        map.put(path, value);
      }
      return;
    }
    String head = path.substring(0, dot);
    MemorySection child = map.get(head) instanceof MemorySection section ? section : null;
    if (child == null) {
      if (value == null) {
        return;
      }
      child = new MemorySection();
      map.put(head, child);
    }
    child.set(path.substring(dot + 1), value);
  }

  @Override
  public String getString(String path) {
    return getString(path, null);
  }

  @Override
  public String getString(String path, String def) {
    Object value = get(path);
    return value == null || value instanceof MemorySection ? def : value.toString();
  }

  @Override
  public int getInt(String path, int def) {
    return get(path) instanceof Number number ? number.intValue() : def;
  }

  @Override
  public long getLong(String path) {
    return getLong(path, 0L);
  }

  public long getLong(String path, long def) {
    return get(path) instanceof Number number ? number.longValue() : def;
  }

  @Override
  public boolean getBoolean(String path, boolean def) {
    return get(path) instanceof Boolean value ? value : def;
  }

  @Override
  public List<?> getList(String path) {
    return get(path) instanceof List<?> list ? list : null;
  }

  /** Strings and other scalars as text; anything else in the list is left out. */
  @Override
  public List<String> getStringList(String path) {
    List<String> result = new ArrayList<>();
    List<?> list = getList(path);
    if (list != null) {
      for (Object value : list) {
        // Characters are left out here, although Bukkit turns them into text as well.
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
          result.add(value.toString());
        }
      }
    }
    return result;
  }

  @Override
  public ItemStack getItemStack(String path) {
    return get(path) instanceof ItemStack stack ? stack : null;
  }

  @Override
  public ConfigurationSection getConfigurationSection(String path) {
    return get(path) instanceof MemorySection section ? section : null;
  }

  @Override
  public boolean isString(String path) {
    return get(path) instanceof String;
  }

  @Override
  public boolean isInt(String path) {
    return get(path) instanceof Integer;
  }

  @Override
  public boolean isBoolean(String path) {
    return get(path) instanceof Boolean;
  }
}
