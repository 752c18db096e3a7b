/*
 * Holds the record of one tracked ID: who first owned the item and when, who holds it now, and a
 * snapshot of the item as it looked before numbering. The current owner is an immutable Ownership
 * value that is replaced whenever the owner changes, so callers can tell by identity whether it
 * changed since they read it. The snapshot is kept as Bukkit's YAML serialization of the stack and
 * is decoded into a fresh copy on each request.
 */
package com.brinevex.data;

import java.util.UUID;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/** One tracked ID's ownership record. Equality is identity, as the GUI caches key on it. */
public class TrackedItem {

  /** The current owner; a null uuid and name mean the item has no owner right now. */
  public record Ownership(@Nullable UUID uuid, @Nullable String name, long timestamp) {}

  private final int id;
  private final UUID originalOwner;
  private String originalOwnerName;
  private final long originalTimestamp;
  private Ownership ownership;
  private final @Nullable String snapshot;
  private final String name;

  public TrackedItem(
      int id,
      UUID originalOwner,
      String originalOwnerName,
      long originalTimestamp,
      @Nullable UUID currentOwner,
      @Nullable String currentOwnerName,
      long currentTimestamp,
      @Nullable String snapshot,
      String name) {
    this.id = id;
    this.originalOwner = originalOwner;
    this.originalOwnerName = originalOwnerName;
    this.originalTimestamp = originalTimestamp;
    this.ownership = new Ownership(currentOwner, currentOwnerName, currentTimestamp);
    this.snapshot = snapshot;
    this.name = name;
  }

  /**
   * Serializes the stack through Bukkit's configuration serialization, which Spigot and Paper
   * both provide, so one data.yml works on either server.
   */
  public static String encodeSnapshot(ItemStack item) {
    YamlConfiguration yaml = new YamlConfiguration();
    yaml.set("item", item);
    return yaml.saveToString();
  }

  /** A new copy of the snapshot on every call, since callers edit it; null if none is readable. */
  public @Nullable ItemStack toSnapshotItem() {
    if (snapshot == null) {
      return null;
    }
    YamlConfiguration yaml = new YamlConfiguration();
    try {
      yaml.loadFromString(snapshot);
      return yaml.getItemStack("item");
    } catch (InvalidConfigurationException | RuntimeException unreadable) {
      // A damaged or hand-edited snapshot, or one naming an item this server lacks, makes the
      // menu show its placeholder instead of failing.
      return null;
    }
  }

  public int getId() {
    return id;
  }

  public UUID getOriginalOwner() {
    return originalOwner;
  }

  public String getOriginalOwnerName() {
    return originalOwnerName;
  }

  public void setOriginalOwnerName(String name) {
    originalOwnerName = name;
  }

  public long getOriginalTimestamp() {
    return originalTimestamp;
  }

  /** The same instance until the owner changes, so a stale copy can be detected by identity. */
  public Ownership getOwnership() {
    return ownership;
  }

  public @Nullable UUID getCurrentOwner() {
    return ownership.uuid();
  }

  public @Nullable String getCurrentOwnerName() {
    return ownership.name();
  }

  public boolean hasCurrentOwner() {
    return ownership.uuid() != null;
  }

  /** A new owner starts their holding time now. */
  public void setCurrentOwner(UUID uuid, String name) {
    ownership = new Ownership(uuid, name, System.currentTimeMillis());
  }

  /**
   * A renamed profile is still the same owner, so the time they got the item is kept; the value
   * is still replaced, because a remove typed against the old name should be refused.
   */
  public void setCurrentOwnerName(String name) {
    ownership = new Ownership(ownership.uuid(), name, ownership.timestamp());
  }

  /** Dropping the item leaves it ownerless from now on. */
  public void clearCurrentOwner() {
    ownership = new Ownership(null, null, System.currentTimeMillis());
  }

  /** The item's own name when it was numbered, without the ID prefix. */
  public String getLastName() {
    return name;
  }

  /** The encoded snapshot as stored in data.yml. */
  @Nullable
  String getSnapshot() {
    return snapshot;
  }
}
