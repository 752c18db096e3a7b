/*
 * Decides at startup which integration to use. The base class serves Spigot with Bukkit tasks,
 * default item keys, no extra listeners and no kept items. detect swaps in PaperPlatform when
 * Paper's slot-change event exists.
 */
package com.brinevex.platform;

import com.brinevex.TrackedItemsPlugin;
import com.brinevex.util.ItemKeys;

import java.util.List;

import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Selects and creates Spigot, Paper, or Folia integrations after proving their required classes.
 *
 * <p>The base instance is the Spigot implementation. {@link PaperPlatform} is loaded reflectively
 * only when Paper's API exists.
 */
public class ServerPlatform {

  /**
   * Chooses platform integration without exposing optional platform types to ordinary code.
   *
   * @return non-null platform integration
   */
  public static ServerPlatform detect() {
    if (!hasClass("io.papermc.paper.event.player.PlayerInventorySlotChangeEvent")) {
      return new ServerPlatform();
    }

    try {
      // Loaded by name so this class never links to Paper types. PaperPlatform needs a public
      // no-argument constructor, and any reflective failure stops startup with an
      // IllegalStateException.
      return Class.forName("com.brinevex.platform.PaperPlatform")
          .asSubclass(ServerPlatform.class)
          .getConstructor()
          .newInstance();
    } catch (ReflectiveOperationException exception) {
      throw new IllegalStateException("Cannot initialize Paper support", exception);
    }
  }

  protected static boolean hasClass(String name) {
    try {
      // Passing false skips initialisation, so probing a class does not run its static
      // initialisers.
      Class.forName(name, false, ServerPlatform.class.getClassLoader());
      return true;
    } catch (ClassNotFoundException missing) {
      return false;
    }
  }

  public ServerTasks tasks(Plugin plugin) {
    return new BukkitTasks(plugin);
  }

  public ItemKeys itemKeys(Plugin plugin) {
    return new ItemKeys(plugin);
  }

  public void registerEvents(TrackedItemsPlugin plugin) {
    // No platform-specific listeners here.
  }

  /**
   * Returns the items kept on death; none on this platform.
   *
   * @param event death event
   * @return kept stacks
   */
  public List<ItemStack> keptItems(PlayerDeathEvent event) {
    // Returns an immutable empty list.
    return List.of();
  }
}
