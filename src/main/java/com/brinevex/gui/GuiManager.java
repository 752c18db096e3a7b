/*
 * Builds the paged catalog inventory, draws tracked records into its item slots and redraws the
 * open menus on a repeating task. open schedules openOwned for the player; openOwned builds a
 * TrackedItemsHolder with the current GUI settings, draws the requested page and opens the menu.
 * After that, GuiListener calls showPage on clicks and the refresh task calls renderPage for every
 * open menu. Each render reads the sorted records again, clamps the page, redraws the controls
 * only when the page state changed, and fills the item slots with snapshot copies that carry the
 * tracked lore.
 */
package com.brinevex.gui;

import com.brinevex.TrackedItemsPlugin;
import com.brinevex.config.PluginConfig;
import com.brinevex.data.DataManager;
import com.brinevex.data.TrackedItem;
import com.brinevex.util.ColorUtil;
import com.brinevex.util.ItemKeys;
import com.brinevex.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;

/**
 * Builds, paginates, and refreshes the tracked-items catalog.
 */
public class GuiManager {

    private final TrackedItemsPlugin plugin;
    private final PluginConfig config;
    private final DataManager data;
    private final ItemKeys keys;

    /**
     * Cancels the running refresh task and is null when no task runs; start and stop are
     * synchronized around it.
     */
    private Runnable cancelRefresh;

    public GuiManager(TrackedItemsPlugin plugin, PluginConfig config,
                      DataManager data, ItemKeys keys) {
        this.plugin = plugin;
        this.config = config;
        this.data = data;
        this.keys = keys;
    }

    public synchronized void startRefreshTask() {
        stopRefreshTask();
        // Seconds become server ticks at 20 per second, so 5 seconds gives 100 ticks, used for
        // both the first delay and the period. Stopping first means a restart never leaves two
        // tasks running.
        long ticks = config.gui().refreshIntervalSeconds() * 20L;
        cancelRefresh = plugin.getTasks().repeat(this::refreshOpenMenus, ticks, ticks);
    }

    public synchronized void stopRefreshTask() {
        if (cancelRefresh != null) {
            cancelRefresh.run();
            cancelRefresh = null;
        }
    }

    /**
     * Closes currently open tracked-item menus.
     */
    public void closeOpenMenus() {
        plugin.getTasks().forEachPlayer(player -> {
            if (player.getOpenInventory().getTopInventory().getHolder() instanceof TrackedItemsHolder) {
                player.closeInventory();
            }
        });
    }

    /**
     * Refreshes visible pages of open menus. Outside Folia, previews are shared
     * across viewers whose menus hold the same settings, so identical rows are
     * built once; on Folia each viewer builds its own.
     */
    private void refreshOpenMenus() {
        // The previews map lasts for one refresh pass only, so each pass rebuilds the lore with
        // current ownership data. It is keyed by settings first, because a menu keeps the
        // settings it was opened with and its lore format may differ from another menu's.
        Map<PluginConfig.GuiSettings, Map<TrackedItem, ItemStack>> previews =
                plugin.getTasks().isFolia() ? null : new HashMap<>();
        plugin.getTasks().forEachPlayer(player -> {
            if (player.getOpenInventory().getTopInventory().getHolder()
                    instanceof TrackedItemsHolder holder) {
                // Drawing the current page again also clamps it, so a menu whose page no longer
                // exists after records were removed moves to the new last page.
                renderPage(holder, holder.getPage(), previews == null ? null
                        : previews.computeIfAbsent(holder.settings, settings -> new HashMap<>()));
            }
        });
    }

    public void open(Player player, int page) {
        plugin.getTasks().runFor(player, () -> openOwned(player, page));
    }

    private void openOwned(Player player, int page) {
        PluginConfig.GuiSettings settings = config.gui();
        // The holder keeps the settings read here, so a menu that is already open keeps its layout
        // and texts even if the configuration changes.
        TrackedItemsHolder holder = new TrackedItemsHolder(settings);
        Inventory inv = Bukkit.createInventory(holder, settings.rows() * 9, settings.title());
        // The inventory must be set before showPage, which reads it from the holder, and the page
        // is drawn before the menu opens, so the player never sees it empty.
        holder.setInventory(inv);
        showPage(holder, page);
        // openInventory returns null when the opening is refused, and then no sound plays.
        if (player.openInventory(inv) != null) {
            config.playSound(player, "open");
        }
    }

    void showPage(TrackedItemsHolder holder, int page) {
        renderPage(holder, page, null);
    }

    private void renderPage(TrackedItemsHolder holder, int requested,
                            @Nullable Map<TrackedItem, ItemStack> previews) {
        Inventory inv = holder.getInventory();
        CatalogLayout layout = holder.settings.layout();
        List<TrackedItem> all = data.getAllSorted();
        CatalogLayout.Page page = layout.page(requested, all.size());
        // updatePage runs before renderControls because the arrow states read the holder's new
        // page; controls are redrawn only when the index, page count or total changed, since those
        // are all they show.
        if (holder.updatePage(page)) {
            renderControls(holder, page);
        }
        // Example: with capacity 45, 50 records and page index 1, start is 45 and min(45, 5) = 5,
        // so records 45-49 are shown. The clamp in page keeps start inside the list, and 0 records
        // give an empty view.
        int start = page.index() * layout.capacity();
        List<TrackedItem> visible = all.subList(start, start + Math.min(layout.capacity(), all.size() - start));
        // Keep cached snapshots only for records still on this page.
        holder.snapshots.keySet().retainAll(visible);

        for (int i = 0; i < layout.capacity(); i++) {
            int slot = layout.itemSlots().get(i);
            // Item slots after the last record on the page are emptied, which clears what a fuller
            // page left behind.
            if (i >= visible.size()) {
                inv.setItem(slot, null);
                continue;
            }
            TrackedItem record = visible.get(i);
            // During a shared refresh each record's display is built once and reused for every
            // viewer with the same settings; otherwise every call builds its own.
            ItemStack display = previews == null
                    ? buildTrackedDisplay(holder, record)
                    : previews.computeIfAbsent(record, entry -> buildTrackedDisplay(holder, entry));
            inv.setItem(slot, display);
        }
    }

    private void renderControls(TrackedItemsHolder holder, CatalogLayout.Page page) {
        Inventory inv = holder.getInventory();
        PluginConfig.GuiSettings settings = holder.settings;
        CatalogLayout layout = settings.layout();
        ItemStack filler = buildSpecItem(settings.filler(), page);
        for (int slot : layout.fillerSlots()) {
            inv.setItem(slot, filler);
        }
        for (PluginConfig.GuiItemSpec spec : settings.decorations()) {
            ItemStack decoration = buildSpecItem(spec, page);
            for (int slot : spec.slots) {
                inv.setItem(slot, decoration);
            }
        }
        boolean showDisabled = !settings.hideArrowsWhenUnavailable();
        inv.setItem(layout.info(), buildSpecItem(settings.infoItem(), page));
        // When arrows are hidden, an unavailable arrow shows as filler; when arrows are shown, it
        // stays in place and GuiListener reports that no such page exists.
        inv.setItem(layout.next(), !holder.hasNext() && !showDisabled
                ? filler : buildSpecItem(settings.nextPage(), page));
        inv.setItem(layout.previous(), !holder.hasPrev() && !showDisabled
                ? filler : buildSpecItem(settings.previousPage(), page));
    }

    @Nullable
    private ItemStack buildSpecItem(PluginConfig.GuiItemSpec spec, CatalogLayout.Page page) {
        // A spec made of air gives null, which leaves the slot empty.
        if (spec.material.isAir()) return null;
        ItemStack item = new ItemStack(spec.material, spec.amount);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (spec.customModelData != null) meta.setCustomModelData(spec.customModelData);
            if (spec.glow != null) meta.setEnchantmentGlintOverride(spec.glow);
            // The name and each lore line go through Page.format, so {page}, {pages} and {total}
            // match the page being drawn.
            String name = spec.name == null || spec.name.isBlank() ? "" : page.format(spec.name);
            ColorUtil.text().displayName(meta, name);
            ColorUtil.text().appendLore(meta, spec.lore.stream().map(page::format).toList());
            item.setItemMeta(meta);
        }
        return item;
    }

    /** Reads the stored snapshot, falling back to a placeholder paper item. */
    private ItemStack readSnapshot(TrackedItem record) {
        ItemStack item = record.toSnapshotItem();
        // A missing, air or empty snapshot is replaced by paper named after the record id; the
        // amount is set to 1 in both cases, so stacks show as a single item.
        if (item == null || item.getType().isAir() || item.getAmount() <= 0) {
            item = new ItemStack(Material.PAPER);
            ItemMeta fallback = item.getItemMeta();
            if (fallback != null) {
                ColorUtil.text().displayName(fallback, "&7Tracked Item #" + record.getId());
                item.setItemMeta(fallback);
            }
        }
        item.setAmount(1);
        return item;
    }

    private ItemStack buildTrackedDisplay(TrackedItemsHolder holder, TrackedItem record) {
        // The cached snapshot is cloned because decorate changes its meta; without the clone, lore
        // would pile up on the cached stack at every refresh.
        ItemStack item = holder.snapshots.computeIfAbsent(record, this::readSnapshot).clone();
        return decorate(item, holder.settings, record);
    }

    /** Builds a standalone display of a record using the current GUI settings. */
    public ItemStack buildTrackedDisplay(TrackedItem record) {
        // This version neither reads nor fills a holder cache, and it uses the settings in force
        // when it is called.
        return decorate(readSnapshot(record), config.gui(), record);
    }

    private ItemStack decorate(ItemStack item, PluginConfig.GuiSettings settings,
                               TrackedItem record) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        // clearAll runs on the display copy's meta before the tracked lore is added; a stack
        // without meta comes back without lore.
        keys.clearAll(meta);
        ColorUtil.text().appendLore(meta, buildTrackedLore(settings, record));
        item.setItemMeta(meta);
        return item;
    }

    private List<String> buildTrackedLore(PluginConfig.GuiSettings settings, TrackedItem record) {
        List<String> out = new ArrayList<>();
        String originalTime = TimeUtil.since(record.getOriginalTimestamp());
        TrackedItem.Ownership owner = record.getOwnership();
        boolean hasCurrent = owner.uuid() != null;
        String currentOwnerText = hasCurrent
                ? settings.ownerFormat().replace("{player}", safe(owner.name()))
                : settings.noneText();
        String currentTime = hasCurrent ? TimeUtil.since(owner.timestamp()) : "";

        for (String line : settings.loreLines()) {
            // When the record has no current owner (a null uuid), lines with {current_time} are
            // left out entirely instead of showing an empty time, and {current_owner} shows the
            // none text.
            if (!hasCurrent && line.contains("{current_time}")) continue;
            String resolved = line
                    .replace("{id}", String.valueOf(record.getId()))
                    .replace("{original_owner}", safe(record.getOriginalOwnerName()))
                    .replace("{original_time}", originalTime)
                    .replace("{current_owner}", currentOwnerText)
                    .replace("{current_time}", currentTime);
            out.add(resolved);
        }
        return out;
    }

    /**
     * Null names are shown as Unknown.
     */
    private String safe(String s) {
        return s == null ? "Unknown" : s;
    }
}
