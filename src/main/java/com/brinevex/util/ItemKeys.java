/*
 * Classifies item stacks by two persistent-data markers in the plugin's namespace and edits those
 * markers on ItemMeta. inspect folds the result into one int: a positive tracked ID, 0 for a
 * template, or -1 for anything else. The boolean and Integer helpers are all comparisons on that
 * number. The writers change only the ItemMeta they are given, so callers must apply it back to
 * the stack with setItemMeta.
 */
package com.brinevex.util;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes the two plugin-owned {@link PersistentDataContainer} markers on an item:
 *
 * <ul>
 *   <li>{@link #templateKey} ({@code template}): config item awaiting assignment.
 *   <li>{@link #idKey} ({@code id}, int): the item's assigned ID.
 * </ul>
 */
public class ItemKeys {

  /** Returned by {@link #inspect} when nothing in the PDC matches either marker. */
  public static final int NONE = -1;

  /** Returned by {@link #inspect} when the template marker is present. */
  public static final int TEMPLATE = 0;

  protected final NamespacedKey templateKey;
  protected final NamespacedKey idKey;

  /** Creates the template and ID keys in the plugin's namespace. */
  public ItemKeys(Plugin plugin) {
    this.templateKey = new NamespacedKey(plugin, "template");
    this.idKey = new NamespacedKey(plugin, "id");
  }

  /** Shared “there is actually an item here” guard for {@link #inspect(ItemStack)}. */
  private static boolean isEmpty(@Nullable ItemStack item) {
    // Stacks with a zero or negative amount count as empty, so they are never classified as
    // managed.
    return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
  }

  /**
   * Classifies an item: the assigned ID if it carries the {@link #idKey} marker, {@link #TEMPLATE}
   * (0) if it carries the {@link #templateKey} marker, and {@link #NONE} (-1) for null, air,
   * empty or unmarked items. {@link #isTemplate}, {@link #hasId}, {@link #getId} and {@link
   * #isManaged} all derive from this.
   */
  public int inspect(@Nullable ItemStack item) {
    return isEmpty(item) ? NONE : readTags(item);
  }

  /** Reads the marker tags of a non-empty stack. */
  protected int readTags(ItemStack item) {
    // hasItemMeta is checked first so that stacks without metadata are classified without calling
    // getItemMeta.
    if (!item.hasItemMeta()) {
      return NONE;
    }
    ItemMeta meta = item.getItemMeta();
    if (meta == null) {
      return NONE;
    }

    PersistentDataContainer tags = meta.getPersistentDataContainer();
    // The ID marker takes precedence over the template marker, so a stack carrying both reads as
    // tracked.
    if (tags.has(idKey, PersistentDataType.INTEGER)) {
      return tags.getOrDefault(idKey, PersistentDataType.INTEGER, NONE);
    }
    return tags.has(templateKey, PersistentDataType.BYTE) ? TEMPLATE : NONE;
  }

  /** True if the item carries only the unassigned config-template marker. */
  public boolean isTemplate(@Nullable ItemStack item) {
    return inspect(item) == TEMPLATE;
  }

  /** True if the item carries an assigned ID. */
  public boolean hasId(@Nullable ItemStack item) {
    return inspect(item) > TEMPLATE;
  }

  /** The item's tracked ID, or null if it carries no positive ID marker. */
  @Nullable
  public Integer getId(@Nullable ItemStack item) {
    int id = inspect(item);
    // A stored ID of 0 or less reads as no ID here, since only positive values pass the
    // comparison.
    return id > TEMPLATE ? id : null;
  }

  /** True if the item is either a template or a tracked item. */
  public boolean isManaged(@Nullable ItemStack item) {
    // Comparing with >= 0 admits templates as well as numbered items.
    return inspect(item) >= TEMPLATE;
  }

  /** Marks the metadata as an unassigned config template. */
  public void markTemplate(ItemMeta meta) {
    // The byte 1 is what gets written, but readTags only checks that a byte is present.
    meta.getPersistentDataContainer().set(templateKey, PersistentDataType.BYTE, (byte) 1);
  }

  /**
   * Assigns the given ID to the item, replacing the template marker. Does not write to the item —
   * the caller must still update the underlying ItemStack (e.g. via setItemMeta).
   */
  public void setId(ItemMeta meta, int id) {
    // Removing the template marker keeps a numbered stack from carrying both markers.
    meta.getPersistentDataContainer().remove(templateKey);
    meta.getPersistentDataContainer().set(idKey, PersistentDataType.INTEGER, id);
  }

  /** Removes both plugin-owned markers from the supplied metadata. */
  public void clearAll(ItemMeta meta) {
    PersistentDataContainer pdc = meta.getPersistentDataContainer();
    // Removing an absent key leaves the container unchanged, so this also works on unmarked
    // metadata.
    pdc.remove(templateKey);
    pdc.remove(idKey);
  }
}
