/*
 * Gives tracked items their numeric IDs and keeps each ID's ownership record in DataManager up to
 * date. Inventory scans come either from a repeating task over all players or from
 * scheduleProcess, which collapses a burst of events into one next-tick scan; both end in
 * processPlayer, which numbers single-item template stacks and refreshes the owners of already
 * numbered ones. Death drops and manual drops clear the current owner. removeTracked and resetAll
 * delete records and then strip the markers from stacks that online players still hold. Every
 * read-modify-write of a record happens while holding the data object's monitor, and changes are
 * persisted through requestSave or save.
 */
package com.brinevex.tracking;

import com.brinevex.TrackedItemsPlugin;
import com.brinevex.config.PluginConfig;
import com.brinevex.data.DataManager;
import com.brinevex.data.TrackedItem;
import com.brinevex.util.ColorUtil;
import com.brinevex.util.ItemKeys;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;

/** Core logic for assigning tracked IDs and maintaining ownership records. */
public class TrackingManager {
  private final TrackedItemsPlugin plugin;
  private final PluginConfig config;
  private final DataManager data;
  private final ItemKeys keys;
  /** Players with a scan already scheduled for their next tick. */
  private final Set<UUID> pendingScans = ConcurrentHashMap.newKeySet();
  /**
   * Holds the handle returned by repeat, and running it cancels the repeating scan; null means no
   * scan is scheduled.
   */
  private @Nullable Runnable cancelScan;

  public TrackingManager(
      TrackedItemsPlugin plugin, PluginConfig config, DataManager data, ItemKeys keys) {
    this.plugin = plugin;
    this.config = config;
    this.data = data;
    this.keys = keys;
  }

  /** (Re)start the periodic inventory scan using the configured interval. */
  public synchronized void startScanTask() {
    // Cancelling first stops a restart from leaving two repeating scans running.
    stopScanTask();
    // Seconds become ticks at 20 per second, with a floor of one second: 30 seconds gives 600
    // ticks, while 0 or a negative value gives 20.
    long ticks = Math.max(20L, config.getScanIntervalSeconds() * 20L);
    cancelScan =
        plugin
            .getTasks()
            .repeat(() -> plugin.getTasks().forEachPlayer(this::processPlayer), ticks, ticks);
  }

  /** Cancel the periodic scan task, if running. Idempotent. */
  public synchronized void stopScanTask() {
    if (cancelScan != null) {
      // Running the handle cancels the scan, and clearing the field afterwards makes a second call
      // do nothing.
      cancelScan.run();
      cancelScan = null;
    }
  }

  /**
   * Schedule {@link #processPlayer} for the next tick for this player, so an event burst results
   * in one scan. Does nothing while the plugin is disabled or a scan is already pending.
   */
  public void scheduleProcess(Player player) {
    UUID id = player.getUniqueId();
    // Set.add returns false when the id is already pending, so a second event before the next tick
    // is dropped and only one scan runs.
    if (!plugin.isEnabled() || !pendingScans.add(id)) { 
      return;
    }

    // Both callbacks clear the pending flag, so after either one runs the player can be scheduled
    // again.
    plugin
        .getTasks()
        .nextTick(
            player,
            () -> {
              // The flag is cleared before scanning so that events raised during this scan can
              // queue another one.
              pendingScans.remove(id);
              processPlayer(player);
            },
            () -> pendingScans.remove(id));
  }

  /** Process one player; must run on the thread that currently owns the player. */
  public void processPlayer(Player player) {
    if (player == null) {
      return;
    }

    // For players skipped here, templates stay unnumbered and ownership records stay unchanged.
    if ((config.isIgnoreAdmins() && player.hasPermission("trackeditems.admin")) || config.isExcluded(player)) {
      return;
    }

    boolean changed = false;
    boolean numbered = false;
    PlayerInventory inv = player.getInventory();
    // Slots are visited by index so that a newly numbered stack can be written back with setItem
    // into the same slot.
    ItemStack[] contents = inv.getContents();

    for (int i = 0; i < contents.length; i++) {
      ItemStack item = contents[i];
      // Empty slots are intentionally untouched.
      if (item != null) {
        // inspect returns a positive ID for tracked items, 0 for templates and -1 otherwise, so
        // one call decides both branches. Template stacks of more than one item are left alone
        // until they are split down to a single item.
        int id = keys.inspect(item);
        if (id > 0) {
          // Already tracked: keep the ownership record up to date.
          changed |= updateOwnership(player.getUniqueId(), player.getName(), id);
        } else if (id == ItemKeys.TEMPLATE && item.getAmount() == 1) {
          // Only single template items get a new ID.
          ItemStack assigned = assignNew(player, item);
          // A null result leaves the template in its slot, so the next scan tries again.
          if (assigned != null) {
            inv.setItem(i, assigned);
            numbered = true;
            changed = true;
          }
        }
      }
    }

    // One save request covers every slot changed in this pass.
    if (changed) {
      data.requestSave();
    }

    if (numbered) {
      // The sound plays once per scan, however many items were numbered.
      config.playSound(player, "assigned");
    }
  }

  /**
   * Assign an incremental ID to a template item. The stored snapshot is a single copy of the item
   * with the plugin's markers removed.
   */
  private @Nullable ItemStack assignNew(Player player, ItemStack templateItem) {
    // The snapshot is a one-item copy with both markers removed, so it records the item as it
    // looked before numbering.
    ItemStack snapshot = templateItem.clone();
    snapshot.setAmount(1);
    ItemMeta snapMeta = snapshot.getItemMeta();
    if (snapMeta != null) {
      keys.clearAll(snapMeta);
      snapshot.setItemMeta(snapMeta);
    }
    // The name is read from the unprefixed template so the record keeps the item's own name.
    String originalName = ColorUtil.text().name(templateItem);

    ItemStack result = templateItem.clone();
    ItemMeta meta = result.getItemMeta();
    if (meta == null) {
      return null;
    }

    String encoded = TrackedItem.encodeSnapshot(snapshot);
    UUID owner = player.getUniqueId();
    String name = player.getName();
    long now = System.currentTimeMillis();
    // The ID is reserved only after the metadata is known to exist.
    int id = data.reserveNextId();

    keys.setId(meta, id);
    // The prefix is added after the ID marker so that both changes go into the same setItemMeta
    // call.
    ColorUtil.text().prefix(result, meta, config.numberPrefix(id));
    if (!result.setItemMeta(meta)) {
      return null;
    }

    // A new record starts with the player as both original and current owner, with the same
    // timestamp for both.
    data.put(
        new TrackedItem(id, owner, name, now, owner, name, now, encoded, originalName));
    plugin.getLogger().info("Assigned tracked item #" + id + " to " + player.getName() + " (" + originalName + ").");
    return result;
  }

  /** @return true if the stored record changed. */
  private boolean updateOwnership(UUID owner, String name, int id) {
    // Locking data serialises this read-modify-write with the death, drop and removal handlers,
    // which lock the same object.
    synchronized (data) {
      TrackedItem record = data.get(id);
      if (record == null) {
        return false;
      }
      boolean changed = false;
      // A different UUID replaces both current-owner fields, while the same UUID with a new name
      // only refreshes the stored name.
      if (!owner.equals(record.getCurrentOwner())) {
        record.setCurrentOwner(owner, name);
        changed = true;
      } else if (!name.equals(record.getCurrentOwnerName())) {
        record.setCurrentOwnerName(name);
        changed = true;
      }

      // Keep cached original username fresh if it's the same UUID with a renamed profile.
      if (owner.equals(record.getOriginalOwner()) && !name.equals(record.getOriginalOwnerName())) {
        record.setOriginalOwnerName(name);
        changed = true;
      }

      // Example: a record holding Alex as both original and current owner, whose profile now reads
      // Alexa under the same UUID, gets both names updated and returns true.
      return changed;
    }
  }

  /** Clears the current owner of tracked items dropped on death and optionally announces them. */
  public void handleDeath(PlayerDeathEvent event) {
    List<ItemStack> drops = event.getDrops();
    // With keepInventory on, or nothing dropped, no tracked item leaves the player, so no record
    // changes.
    if (event.getKeepInventory() || drops.isEmpty()) {
      return;
    }

    Set<Integer> excluded = new HashSet<>();
    // IDs of the items returned by keptItems are collected first, so those items keep their owner.
    for (ItemStack kept : plugin.getPlatform().keptItems(event)) {
      excluded.add(keys.getId(kept));
    }

    String announcement = config.getDeathBroadcast();
    boolean changed = false;

    for (ItemStack drop : drops) {
      Integer id = keys.getId(drop);
      // Adding to the same set also ensures each ID is handled and announced only once, even if it
      // appears in several drops.
      if (id != null && excluded.add(id)) {
        synchronized (data) {
          TrackedItem record = data.get(id);
          if (record == null) {
            // A drop whose record is missing is skipped, with no announcement.
            continue;
          }
          if (record.hasCurrentOwner()) {
            record.clearCurrentOwner();
            changed = true;
          }
        }
        // The announcement goes out for every tracked drop that has a record, even one already
        // without a current owner; a null format turns announcements off.
        if (announcement != null) {
          broadcastDeathDrop(event.getEntity(), drop, announcement);
        }
      }
    }
    if (changed) {
      data.requestSave();
    }
  }

  private void broadcastDeathDrop(Player player, ItemStack item, String format) {
    String playerName = player.getName();
    // On Folia the message is built once and handed to each player through forEachPlayer, and the
    // console gets its own copy; on other platforms broadcastDeath delivers it.
    if (plugin.getTasks().isFolia()) {
      Consumer<CommandSender> message =
          ColorUtil.text().death(format, playerName, item);
      plugin.getTasks().forEachPlayer(message::accept);
      message.accept(Bukkit.getConsoleSender());
      return;
    }

    ColorUtil.text().broadcastDeath(format, playerName, item);
  }

  /** Removes ownership from a tracked item a player drops. */
  public void handleManualDrop(ItemStack item) {
    Integer id = keys.getId(item);
    if (id == null) {
      return;
    }
    synchronized (data) {
      TrackedItem record = data.get(id);
      // Nothing is saved when the record is missing or already has no owner.
      if (record == null || !record.hasCurrentOwner()) {
        return;
      }
      record.clearCurrentOwner();
    }
    data.requestSave();
  }

  /** Permanently deletes a tracked record and unmarks matching stacks held by online players. */
  public @Nullable TrackedItem removeTracked(int id) {
    return removeTracked(id, null);
  }

  /**
   * Permanently deletes a tracked record, if its ownership matches the expected one when given,
   * and unmarks matching stacks held by online players.
   */
  public @Nullable TrackedItem removeTracked(
      int id, @Nullable TrackedItem.Ownership expectedOwner) {
    TrackedItem record;
    synchronized (data) {
      record = data.get(id);
      // When an expected ownership is given, it is compared by identity with the record's
      // ownership; a mismatch leaves the record in place and returns null.
      if (record == null || (expectedOwner != null && expectedOwner != record.getOwnership())) {
        return null;
      }
      data.remove(id);
    }
    // The record leaves the map under the lock, but saving and unmarking stacks happen after the
    // lock is released.
    data.save();
    cleanOnlineItems(Map.of(id, record));
    return record;
  }

  /** Permanently clears every record and unmarks matching stacks held by online players. */
  public int resetAll() {
    // drain hands back every removed record, which supplies the count and also tells
    // cleanOnlineItems which IDs to strip.
    Map<Integer, TrackedItem> removed = data.drain();
    data.save();
    cleanOnlineItems(removed);
    return removed.size();
  }

  /** Unmarks removed items in each online player's inventory and cursor. */
  private void cleanOnlineItems(Map<Integer, TrackedItem> removed) {
    if (removed.isEmpty()) {
      return;
    }

    plugin
        .getTasks()
        .forEachPlayer(
            player -> {
              PlayerInventory inventory = player.getInventory();
              // cleanIfTracked edits stacks in place, and each edited stack is then written back
              // with setItem so the inventory reflects the new metadata.
              ItemStack[] contents = inventory.getContents();
              for (int i = 0; i < contents.length; i++) {
                if (cleanIfTracked(contents[i], removed)) {
                  inventory.setItem(i, contents[i]);
                }
              }

              // The cursor is checked too, because an item held there is not among the inventory
              // contents.
              ItemStack cursor = player.getItemOnCursor();
              if (cleanIfTracked(cursor, removed)) {
                player.setItemOnCursor(cursor);
              }
            });
  }

  private boolean cleanIfTracked(ItemStack item, Map<Integer, TrackedItem> removed) {
    Integer id = keys.getId(item);
    // Only stacks whose ID is among the removed records are touched; templates and other tracked
    // items yield no record and are left alone.
    TrackedItem record = id == null ? null : removed.get(id);
    return record != null && unmarkItem(item, id, record);
  }

  /** Removes plugin identity and visible decoration from one managed stack. */
  public boolean unmarkItem(ItemStack item) {
    Integer id = keys.getId(item);
    // The public form looks up the live record, so the item's stored snapshot can be restored
    // while the record still exists.
    return unmarkItem(item, id, id == null ? null : data.get(id));
  }

  private boolean unmarkItem(
      ItemStack item, @Nullable Integer id, @Nullable TrackedItem record) {
    ItemMeta meta = item.getItemMeta();
    // isManaged covers both templates and numbered items; anything else, or a stack without
    // metadata, returns false and is left unchanged.
    if (meta == null || !keys.isManaged(item)) {
      return false;
    }

    keys.clearAll(meta);
    if (id != null) {
      // Templates have no ID and only lose their markers; numbered items go to restore with their
      // ID and the record's snapshot item, or null when there is no record.
      ColorUtil.text().restore(meta, id, record == null ? null : record.toSnapshotItem());
    }
    // The result reports whether setItemMeta accepted the edited metadata.
    return item.setItemMeta(meta);
  }
}
