/*
 * Stand-in server: a player typed in at the console (or made by a test). It keeps every message
 * and sound it gets, and prints them as "[NAME] text" and "[NAME] sound KEY".
 */
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.entity.Player;

public final class StandInPlayer implements Player {
  private final StandInServer server;
  private final String name;
  private final UUID uuid;
  private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
  private final List<Component> messages = new ArrayList<>();
  private final List<String> sounds = new ArrayList<>();
  private final InventoryView ownView;
  private InventoryView view;
  private ItemStack cursor;
  World world;
  boolean op;
  boolean online = true;

  StandInPlayer(StandInServer server, String name, UUID uuid, World world) {
    this.server = server;
    this.name = name;
    this.uuid = uuid;
    this.world = world;
    // With no menu open, the top is the 2x2 crafting grid and its result.
    ownView = new View(new StandInInventory(null, 5, "Crafting"), inventory, this);
    view = ownView;
  }

  /** An open view: a top inventory over the player's own. */
  record View(Inventory top, Inventory bottom, HumanEntity player) implements InventoryView {
    @Override
    public Inventory getTopInventory() {
      return top;
    }

    @Override
    public Inventory getBottomInventory() {
      return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
      return player;
    }
  }

  public List<Component> messages() {
    return messages;
  }

  public List<String> sounds() {
    return sounds;
  }

  void receive(Component message, boolean print) {
    messages.add(message);
    if (print) {
      server.print("[" + name + "] " + StandInServer.plain(message));
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public UUID getUniqueId() {
    return uuid;
  }

  @Override
  public World getWorld() {
    return world;
  }

  @Override
  public Location getLocation() {
    // Always the world's point 0, 64, 0 here, unlike Paper, which gives the player's real
    // position.
    return new Location(world, 0, 64, 0);
  }

  @Override
  public EntityScheduler getScheduler() {
    return (plugin, run, retired, delay) -> server.executeFor(this, plugin, run, retired, delay);
  }

  @Override
  public boolean isOnline() {
    return online;
  }

  @Override
  public boolean hasPermission(String permission) {
    return server.permitted(op, permission);
  }

  @Override
  public void sendMessage(String message) {
    receive(StandInMeta.LEGACY.deserialize(message), true);
  }

  @Override
  public void sendMessage(Component message) {
    receive(message, true);
  }

  @Override
  public Spigot spigot() {
    return StandInServer.legacySpigot(this);
  }

  @Override
  public void playSound(Location location, String sound, float volume, float pitch) {
    // The key is only recorded and printed; no sound reaches a client as it does in Paper.
    sounds.add(sound);
    server.print("[" + name + "] sound " + sound);
  }

  @Override
  public StandInPlayerInventory getInventory() {
    return inventory;
  }

  @Override
  public InventoryView getOpenInventory() {
    return view;
  }

  @Override
  public InventoryView openInventory(Inventory top) {
    // No InventoryOpenEvent is called here, so the menu always opens, unlike Paper, where a
    // listener can cancel the opening.
    view = new View(top, inventory, this);
    return view;
  }

  @Override
  public void closeInventory() {
    // No InventoryCloseEvent is called here, which Paper fires when a plug-in closes a player's
    // inventory.
    view = ownView;
  }

  @Override
  public ItemStack getItemOnCursor() {
    return cursor == null ? new ItemStack(org.bukkit.Material.AIR) : cursor.clone();
  }

  @Override
  public void setItemOnCursor(ItemStack item) {
    cursor = StandInInventory.copy(item);
  }
}
