/*
 * Keeps tracked-item menus read-only and turns clicks on the next and previous slots into page
 * changes through GuiManager.showPage. It recognises the menus by their TrackedItemsHolder, and it
 * sends sounds and messages through PluginConfig.
 */
package com.brinevex.gui;

import com.brinevex.config.PluginConfig;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

/** Cancels clicks and drags in tracked-item menus and handles the page buttons. */
public class GuiListener implements Listener {

    private final PluginConfig config;
    private final GuiManager gui;

    public GuiListener(PluginConfig config, GuiManager gui) {
        this.config = config;
        this.gui = gui;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof TrackedItemsHolder holder)) return;

        // Every click is cancelled while such a menu is open, even a click in the player's own
        // inventory, so shift-clicks cannot move items into the menu.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        int raw = event.getRawSlot();
        // Raw slots below the top inventory's size are menu slots; clicks anywhere else do nothing
        // more.
        if (raw < 0 || raw >= top.getSize()) return;

        boolean next = raw == holder.getNextSlot();
        if (!next && raw != holder.getPrevSlot()) return;
        if (next ? holder.hasNext() : holder.hasPrev()) {
            int before = holder.getPage();
            gui.showPage(holder, before + (next ? 1 : -1));
            // showPage clamps the page, so if the record count has shrunk the page may not change,
            // and the click then falls through to the unavailable feedback.
            if (holder.getPage() != before) {
                config.playSound(player, "page");
                return;
            }
        }
        // Feedback only when disabled arrows are shown instead of hidden.
        if (!holder.settings.hideArrowsWhenUnavailable()) {
            config.send(player, next ? "no-next-page" : "no-previous-page");
            config.playSound(player, "unavailable");
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof TrackedItemsHolder)) return;
        int topSize = top.getSize();
        // A drag is cancelled only when it touches a menu slot; a drag that stays in the player's
        // inventory goes through.
        for (int slot : event.getRawSlots()) {
            if (slot < topSize) {
                event.setCancelled(true);
                return;
            }
        }
    }
}
