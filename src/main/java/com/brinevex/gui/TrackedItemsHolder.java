/*
 * Marks an inventory as a tracked-items catalog and holds the state of that one opening: its
 * settings, the page last drawn and a snapshot cache. GuiManager sets the inventory and the page
 * while it draws; GuiListener reads the button slots and the page state from here.
 */
package com.brinevex.gui;

import com.brinevex.config.PluginConfig;
import com.brinevex.data.TrackedItem;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Holder + per-opening state. Holding the settings and current page lets
 * click/drag handlers and the background refresh task read them, and lets
 * the refresh task update an open menu in place.
 */
public class TrackedItemsHolder implements InventoryHolder {

    /** Snapshot cache for records on the current page, keyed by tracked item. */
    final Map<TrackedItem, ItemStack> snapshots = new HashMap<>();
    final PluginConfig.GuiSettings settings;

    /**
     * This is null until the first render; the whole Page record is kept so that updatePage also
     * notices a change in page count or total, not only in the index.
     */
    private CatalogLayout.Page page;
    private Inventory inventory;

    public TrackedItemsHolder(PluginConfig.GuiSettings settings) {
        this.settings = settings;
    }

    /** Current 0-based catalog page, or -1 before a page was rendered. */
    public int getPage() {
        return page == null ? -1 : page.index();
    }

    boolean updatePage(CatalogLayout.Page page) {
        // Record equality compares index, pages and total; an unchanged page returns false, so the
        // controls are not redrawn.
        if (page.equals(this.page)) return false;
        this.page = page;
        return true;
    }

    /**
     * The slot getters read the layout of the settings captured when the menu opened, so they
     * always match what was drawn.
     */
    public int getInfoSlot() {
        return settings.layout().info();
    }

    public int getNextSlot() {
        return settings.layout().next();
    }

    public int getPrevSlot() {
        return settings.layout().previous();
    }

    public boolean hasNext() {
        return page != null && page.hasNext();
    }

    /**
     * Before the first render getPage is -1 and page is null, so both hasPrev and hasNext report
     * false.
     */
    public boolean hasPrev() {
        return getPage() > 0;
    }

    void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    @NotNull
    public Inventory getInventory() {
        return inventory;
    }
}
