/*
 * Stand-in for the Paper API's Bukkit facade: static calls handed on to the one running server.
 * The stand-in server sets itself here when it starts.
 */
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import java.util.Collection;
import net.kyori.adventure.text.Component;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
  private static Server server;

  private Bukkit() {}

  public static Server getServer() {
    return server;
  }

  /** Unlike the real facade, a later server replaces an earlier one, so tests can start anew. */
  public static void setServer(Server replacement) {
    server = replacement;
  }

  public static Collection<? extends Player> getOnlinePlayers() {
    return server.getOnlinePlayers();
  }

  public static ConsoleCommandSender getConsoleSender() {
    return server.getConsoleSender();
  }

  public static GlobalRegionScheduler getGlobalRegionScheduler() {
    return server.getGlobalRegionScheduler();
  }

  public static boolean isOwnedByCurrentRegion(Entity entity) {
    return server.isOwnedByCurrentRegion(entity);
  }

  public static int broadcast(Component message) {
    return server.broadcast(message);
  }

  public static Inventory createInventory(InventoryHolder holder, int size, String title) {
    return server.createInventory(holder, size, title);
  }
}
