/*
 * Keeps every TrackedItem record and the next free ID in memory and stores them in
 * plugins/TrackedItems/data.yml. load and save are synchronous; requestSave gathers the changes of
 * one tick into a single save on the next. Every method holds this object's monitor, the same one
 * TrackingManager takes around its read-modify-write steps, so callers on different threads (as
 * on Folia) see a consistent store.
 */
package com.brinevex.data;

import com.brinevex.TrackedItemsPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.Nullable;

/** The tracked records and the ID counter, persisted in data.yml. */
public class DataManager {
  private final TrackedItemsPlugin plugin;
  private final File file;
  /** Sorted by ID, so listings and data.yml come out in ID order without extra sorting. */
  private final TreeMap<Integer, TrackedItem> items = new TreeMap<>();
  private int nextId = 1;
  /** True while a save task is scheduled, so further requests in the same tick add nothing. */
  private boolean saveQueued;
  /**
   * Turned off when data.yml exists but could not be read, so the file stays as it was for an
   * admin to repair instead of being replaced by this session's (incomplete) records.
   */
  private boolean writable = true;

  public DataManager(TrackedItemsPlugin plugin) {
    this.plugin = plugin;
    this.file = new File(plugin.getDataFolder(), "data.yml");
  }

  /** Reads data.yml; a missing file means no records and next ID 1. */
  public synchronized void load() {
    if (!file.exists()) {
      return;
    }
    YamlConfiguration yaml = new YamlConfiguration();
    Map<Integer, TrackedItem> loaded = new TreeMap<>();
    try {
      yaml.load(file);
      ConfigurationSection section = yaml.getConfigurationSection("items");
      if (section != null) {
        for (String key : section.getKeys(false)) {
          int id = Integer.parseInt(key);
          ConfigurationSection entry = section.getConfigurationSection(key);
          loaded.put(
              id,
              new TrackedItem(
                  id,
                  uuid(entry.getString("original-owner")),
                  entry.getString("original-owner-name"),
                  entry.getLong("original-time"),
                  uuid(entry.getString("current-owner")),
                  entry.getString("current-owner-name"),
                  entry.getLong("current-time"),
                  entry.getString("snapshot"),
                  entry.getString("name")));
        }
      }
    } catch (IOException | InvalidConfigurationException | RuntimeException unreadable) {
      // Bad YAML, a non-numeric ID or a malformed UUID all land here; records are taken all or
      // nothing, so a half-read file never mixes with new saves.
      writable = false;
      plugin
          .getLogger()
          .log(
              Level.SEVERE,
              "Could not read " + file + "; starting with no tracked records and not saving any"
                  + " until it is fixed and the server restarted.",
              unreadable);
      return;
    }
    items.putAll(loaded);
    // The stored counter is kept even when it is past the highest record, since items of removed
    // or reset records still exist in offline inventories; the highest record only guards
    // against a hand-edited counter that is too low.
    nextId = Math.max(yaml.getInt("next-id", 1), loaded.isEmpty() ? 1 : items.lastKey() + 1);
  }

  /** Writes the whole file, next ID included. */
  public synchronized void save() {
    saveQueued = false;
    if (!writable) {
      return;
    }
    YamlConfiguration yaml = new YamlConfiguration();
    yaml.set("next-id", nextId);
    for (TrackedItem item : items.values()) {
      String path = "items." + item.getId() + '.';
      TrackedItem.Ownership owner = item.getOwnership();
      // Null values are simply not written, and read back as null.
      yaml.set(path + "original-owner", text(item.getOriginalOwner()));
      yaml.set(path + "original-owner-name", item.getOriginalOwnerName());
      yaml.set(path + "original-time", item.getOriginalTimestamp());
      yaml.set(path + "current-owner", text(owner.uuid()));
      yaml.set(path + "current-owner-name", owner.name());
      yaml.set(path + "current-time", owner.timestamp());
      yaml.set(path + "snapshot", item.getSnapshot());
      yaml.set(path + "name", item.getLastName());
    }
    try {
      yaml.save(file);
    } catch (IOException exception) {
      plugin.getLogger().log(Level.SEVERE, "Could not save " + file, exception);
    }
  }

  /** Saves once on the next tick, however many changes this tick requests it. */
  public synchronized void requestSave() {
    if (!saveQueued) {
      saveQueued = true;
      plugin.getTasks().later(this::save);
    }
  }

  public synchronized @Nullable TrackedItem get(int id) {
    return items.get(id);
  }

  public synchronized void put(TrackedItem item) {
    items.put(item.getId(), item);
  }

  public synchronized void remove(int id) {
    items.remove(id);
  }

  public synchronized int size() {
    return items.size();
  }

  /** A copy in ID order, so callers can walk it while the store changes. */
  public synchronized List<TrackedItem> getAllSorted() {
    return new ArrayList<>(items.values());
  }

  /** Hands out 1, 2, 3, ...; the counter is never reset, so no ID is reused. */
  public synchronized int reserveNextId() {
    return nextId++;
  }

  /** Removes every record and returns them in ID order; the ID counter is kept. */
  public synchronized Map<Integer, TrackedItem> drain() {
    Map<Integer, TrackedItem> removed = new TreeMap<>(items);
    items.clear();
    return removed;
  }

  private static @Nullable UUID uuid(@Nullable String text) {
    return text == null ? null : UUID.fromString(text);
  }

  private static @Nullable String text(@Nullable UUID uuid) {
    return uuid == null ? null : uuid.toString();
  }
}
