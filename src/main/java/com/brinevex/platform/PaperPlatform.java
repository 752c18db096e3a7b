/*
 * Paper overrides for scheduling, item key reading, slot listening and kept death items.
 * ServerPlatform creates this class by reflection, and only after Paper's slot-change event class
 * is found.
 */
package com.brinevex.platform;

import com.brinevex.TrackedItemsPlugin;
import com.brinevex.util.ItemKeys;

import io.papermc.paper.event.player.PlayerInventorySlotChangeEvent;
import io.papermc.paper.persistence.PersistentDataContainerView;

import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Paper and Folia integration, loaded only when Paper's API is present.
 */
public final class PaperPlatform extends ServerPlatform {

  /**
   * Looks up a public no-argument ItemStack method, so callers can probe for an API feature
   * without calling it.
   */
  static boolean hasItemMethod(String method) {
    try {
      ItemStack.class.getMethod(method);
      return true;
    } catch (NoSuchMethodException missing) {
      return false;
    }
  }

  @Override
  public ServerTasks tasks(Plugin plugin) {
    // Folia is recognised by its region server class; plain Paper keeps the Bukkit scheduler.
    return hasClass("io.papermc.paper.threadedregions.RegionizedServer")
        ? new FoliaTasks(plugin)
        : super.tasks(plugin);
  }

  @Override
  public ItemKeys itemKeys(Plugin plugin) {
    if (!hasItemMethod("getPersistentDataContainer")) {
      // Without the item's data container view, fall back to the default key reader.
      return super.itemKeys(plugin);
    }

    return new ItemKeys(plugin) {
      @Override
      protected int readTags(ItemStack item) {
        PersistentDataContainerView tags = item.getPersistentDataContainer();

        // Returns the stored integer under idKey when present. Otherwise a templateKey byte maps
        // to 0, and -1 means neither tag is there.
        if (tags.has(idKey, PersistentDataType.INTEGER)) {
          return tags.getOrDefault(idKey, PersistentDataType.INTEGER, NONE);
        }

        return tags.has(templateKey, PersistentDataType.BYTE) ? TEMPLATE : NONE;
      }
    };
  }

  @Override
  public void registerEvents(TrackedItemsPlugin plugin) {
    plugin.getServer().getPluginManager().registerEvents(new Listener() {
      @EventHandler
      public void onSlotChange(PlayerInventorySlotChangeEvent event) {
        // Only slot changes that put a managed item into the slot schedule processing for that
        // player.
        if (plugin.getItemKeys().isManaged(event.getNewItemStack())) {
          plugin.getTrackingManager().scheduleProcess(event.getPlayer());
        }
      }
    }, plugin);
  }

  @Override
  public List<ItemStack> keptItems(PlayerDeathEvent event) {
    return event.getItemsToKeep();
  }
}
