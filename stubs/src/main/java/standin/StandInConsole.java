/*
 * Stand-in server: the console as a command sender, and the console lines that play the players'
 * part. A line that is none of these runs as a command of the console.
 *   join NAME [WORLD] · quit NAME · op NAME · give NAME MATERIAL [AMOUNT] · hold NAME SLOT
 *   as NAME COMMAND... · complete NAME|console LINE · drop NAME · pickup NAME · die NAME [keep]
 *   click NAME SLOT · drag NAME SLOT... · close NAME · show NAME · tick N · stop
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class StandInConsole implements ConsoleCommandSender {
  private final StandInServer server;

  StandInConsole(StandInServer server) {
    this.server = server;
  }

  @Override
  public void sendMessage(String message) {
    sendMessage(StandInMeta.LEGACY.deserialize(message));
  }

  @Override
  public void sendMessage(Component message) {
    server.print("[CONSOLE] " + StandInServer.plain(message));
  }

  @Override
  public boolean hasPermission(String permission) {
    // Every permission is granted here, even one whose plugin.yml default is false, which Bukkit's
    // console, as an operator without that permission set, would be refused.
    return true;
  }

  @Override
  public String getName() {
    return "CONSOLE";
  }

  @Override
  public Spigot spigot() {
    return StandInServer.legacySpigot(this);
  }

  /** Runs a line; false when no tick should follow it (tick and stop count their own). */
  boolean run(String line) {
    String[] words = line.split(" +");
    try {
      switch (words[0].toLowerCase()) {
        case "join" -> server.join(words[1], words.length > 2 ? words[2] : "world",
            UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8)));
        case "quit" -> server.quit(player(words[1]));
        case "op" -> server.setOp(player(words[1]), true);
        case "give" -> give(player(words[1]), Material.matchMaterial(words[2]),
            words.length > 3 ? Integer.parseInt(words[3]) : 1);
        case "hold" -> player(words[1]).getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
        case "as" -> server.dispatch(player(words[1]), rest(line, 2));
        case "complete" -> {
          CommandSender sender = words[1].equalsIgnoreCase("console") ? this : player(words[1]);
          server.print("[" + sender.getName() + "] completions: "
              + String.join(", ", server.complete(sender, rest(line, 2))));
        }
        case "drop" -> drop(player(words[1]));
        case "pickup" -> pickup(player(words[1]));
        case "die" -> die(player(words[1]), words.length > 2 && words[2].equalsIgnoreCase("keep"));
        case "click" -> click(player(words[1]), Integer.parseInt(words[2]));
        case "drag" -> drag(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
        case "close" -> player(words[1]).closeInventory();
        case "show" -> show(player(words[1]));
        case "tick" -> {
          server.tick(Integer.parseInt(words[1]));
          return false;
        }
        case "stop" -> {
          server.stop();
          return false;
        }
        default -> server.dispatch(this, line);
      }
    } catch (IllegalArgumentException | IndexOutOfBoundsException | NullPointerException wrong) {
      server.print("Cannot run '" + line + "': " + wrong.getMessage());
    }
    return true;
  }

  private static String rest(String line, int skippedWords) {
    return line.split(" +", skippedWords + 1)[skippedWords];
  }

  private StandInPlayer player(String name) {
    StandInPlayer player = server.player(name);
    if (player == null) {
      throw new IllegalArgumentException("no player " + name + " is online");
    }
    return player;
  }

  /** Puts a stack into the first free hotbar or storage slot; false when there is none. */
  private static boolean store(StandInPlayer player, ItemStack stack) {
    int slot = player.getInventory().firstEmpty();
    if (slot >= 0) {
      player.getInventory().setItem(slot, stack);
    }
    return slot >= 0;
  }

  private void give(StandInPlayer player, Material material, int amount) {
    if (material == null || !material.isItem()) {
      throw new IllegalArgumentException("unknown item");
    }
    server.print(store(player, new ItemStack(material, amount))
        ? "Gave " + amount + " " + material + " to " + player.getName()
        : player.getName() + "'s inventory is full");
  }

  /** Throws one item of the held stack, as the drop key does. */
  private void drop(StandInPlayer player) {
    ItemStack hand = player.getInventory().getItemInMainHand();
    if (hand.getType().isAir()) {
      server.print(player.getName() + " holds nothing");
      return;
    }
    ItemStack thrown = hand.clone();
    thrown.setAmount(1);
    ItemStack left = hand.clone();
    left.setAmount(hand.getAmount() - 1);
    player.getInventory().setItemInMainHand(left);
    StandInServer.GroundItem item = new StandInServer.GroundItem(UUID.randomUUID(), player.getWorld(), thrown);
    PlayerDropItemEvent event = new PlayerDropItemEvent(item);
    server.getPluginManager().callEvent(event);
    if (event.isCancelled()) {
      player.getInventory().setItemInMainHand(hand);
      server.print(player.getName() + "'s drop was cancelled");
    } else {
      server.ground.add(item);
      server.print(player.getName() + " dropped " + describe(thrown));
    }
  }

  /** Picks up the oldest stack on the ground. */
  private void pickup(StandInPlayer player) {
    if (server.ground.isEmpty() || player.getInventory().firstEmpty() < 0) {
      server.print(player.getName() + " picks up nothing");
      return;
    }
    StandInServer.GroundItem item = server.ground.get(0);
    EntityPickupItemEvent event = new EntityPickupItemEvent(player, item);
    server.getPluginManager().callEvent(event);
    if (event.isCancelled()) {
      server.print(player.getName() + "'s pickup was cancelled");
      return;
    }
    server.ground.remove(0);
    store(player, item.getItemStack());
    server.print(player.getName() + " picked up " + describe(item.stack()));
  }

  /**
   * Everything in the inventory drops, unless keepInventory; then Paper's items to keep go back
   * into the emptied inventory.
   */
  private void die(StandInPlayer player, boolean keepInventory) {
    List<ItemStack> drops = new ArrayList<>();
    if (!keepInventory) {
      for (ItemStack item : player.getInventory().getContents()) {
        if (item != null) {
          drops.add(item);
        }
      }
    }
    PlayerDeathEvent event = new PlayerDeathEvent(player, drops, keepInventory);
    server.getPluginManager().callEvent(event);
    server.print(player.getName() + (event.isCancelled() ? "'s death was cancelled" : " died"));
    if (!event.isCancelled() && !event.getKeepInventory()) {
      for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
        player.getInventory().setItem(slot, null);
      }
      event.getDrops().forEach(drop ->
          server.ground.add(new StandInServer.GroundItem(UUID.randomUUID(), player.getWorld(), drop)));
      event.getItemsToKeep().forEach(kept -> store(player, kept));
    }
  }

  /** The inventory and slot behind a raw slot: the top first, then storage, then the hotbar. */
  private static Object[] rawSlot(InventoryView view, int raw) {
    int topSize = view.getTopInventory().getSize();
    if (raw < topSize) {
      return new Object[] {view.getTopInventory(), raw};
    }
    int bottom = raw - topSize;
    return bottom >= 36 ? null : new Object[] {view.getBottomInventory(), bottom < 27 ? bottom + 9 : bottom - 27};
  }

  /** A click that nothing cancels swaps the slot's stack with the cursor. */
  private void click(StandInPlayer player, int raw) {
    InventoryView view = player.getOpenInventory();
    InventoryClickEvent event = new InventoryClickEvent(view, raw);
    server.getPluginManager().callEvent(event);
    server.print(player.getName() + "'s click on " + raw + (event.isCancelled() ? " was cancelled" : " went through"));
    Object[] target = rawSlot(view, raw);
    // Unlike Paper, the click ignores click type and stack limits: a cursor stack of the same kind
    // is not merged into the slot, and the two are simply swapped.
    if (!event.isCancelled() && target != null) {
      Inventory inventory = (Inventory) target[0];
      int slot = (Integer) target[1];
      ItemStack inSlot = inventory.getItem(slot);
      inventory.setItem(slot, player.getItemOnCursor());
      player.setItemOnCursor(inSlot);
    }
  }

  /** A drag that nothing cancels lays one item of the cursor into each empty slot it crosses. */
  private void drag(StandInPlayer player, String[] slots) {
    Set<Integer> raw = new LinkedHashSet<>();
    for (String slot : slots) {
      raw.add(Integer.parseInt(slot));
    }
    InventoryView view = player.getOpenInventory();
    InventoryDragEvent event = new InventoryDragEvent(view, raw);
    server.getPluginManager().callEvent(event);
    server.print(player.getName() + "'s drag over " + raw + (event.isCancelled() ? " was cancelled" : " went through"));
    ItemStack cursor = player.getItemOnCursor();
    // Each crossed empty slot gets one item whatever the drag, while a vanilla left-drag splits
    // the cursor evenly over the slots.
    for (int slot : raw) {
      Object[] target = rawSlot(view, slot);
      if (event.isCancelled() || cursor.getType().isAir() || cursor.getAmount() == 0 || target == null
          || ((Inventory) target[0]).getItem((Integer) target[1]) != null) {
        continue;
      }
      ItemStack one = cursor.clone();
      one.setAmount(1);
      ((Inventory) target[0]).setItem((Integer) target[1], one);
      cursor.setAmount(cursor.getAmount() - 1);
    }
    player.setItemOnCursor(cursor);
  }

  /** Material, amount, name and lore, with colour codes left out. */
  static String describe(ItemStack item) {
    StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
    ItemMeta meta = item.getItemMeta();
    if (meta != null && meta.hasDisplayName()) {
      text.append(" \"").append(StandInServer.plain(meta.displayName())).append('"');
    }
    if (meta != null && meta.hasLore()) {
      meta.lore().forEach(line -> text.append(" | ").append(StandInServer.plain(line)));
    }
    return text.toString();
  }

  private void show(StandInPlayer player) {
    server.print(player.getName() + "'s inventory (holding slot " + player.getInventory().getHeldItemSlot() + "):");
    showSlots(player.getInventory());
    ItemStack cursor = player.getItemOnCursor();
    server.print("  cursor: " + (cursor.getType().isAir() ? "empty" : describe(cursor)));
    Inventory top = player.getOpenInventory().getTopInventory();
    if (top.getHolder() != null) {
      server.print("  open menu \"" + StandInServer.plain(StandInMeta.LEGACY.deserialize(
          ((StandInInventory) top).getTitle())) + "\" (" + top.getSize() + " slots):");
      showSlots(top);
    }
  }

  private void showSlots(Inventory inventory) {
    ItemStack[] contents = inventory.getContents();
    for (int slot = 0; slot < contents.length; slot++) {
      if (contents[slot] != null) {
        server.print("  " + slot + ": " + describe(contents[slot]));
      }
    }
  }
}
