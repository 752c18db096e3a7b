/*
 * Stand-in for the Paper API's Server: the members the plug-in and the Bukkit facade call.
 */
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import java.util.Collection;
import net.kyori.adventure.text.Component;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only the server calls the plug-in and facade use; the real interface has many more
 * members.
 */
public interface Server {
  String getName();

  PluginManager getPluginManager();

  BukkitScheduler getScheduler();

  GlobalRegionScheduler getGlobalRegionScheduler();

  boolean isOwnedByCurrentRegion(Entity entity);

  Collection<? extends Player> getOnlinePlayers();

  ConsoleCommandSender getConsoleSender();

  int broadcast(Component message);

  PluginCommand getPluginCommand(String name);

  Inventory createInventory(InventoryHolder holder, int size, String title);
}
