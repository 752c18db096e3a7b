/*
 * Builds item names, prefixed and restored display names, lore and death announcements from legacy
 * section-sign strings and BungeeCord chat components. The name method resolves the visible label
 * that prefix and the death tooltip reuse. splitDeathLine is shared with subclasses so both
 * implementations cut a format the same way. The death method builds the component once and
 * returns a sender consumer, which broadcastDeath applies to every online player and then to the
 * console.
 */
package com.brinevex.platform;

import com.brinevex.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.function.Consumer;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;

/**
 * Item display helpers for ordinary BungeeCord-compatible Bukkit, including Spigot.
 */
public class ItemPresentation {

  /**
   * Returns the item's display name, its item name, or a readable form of its material.
   *
   * @param item non-null ordinary stack
   * @return non-null display name
   */
  public String name(ItemStack item) {
    ItemMeta meta = item.getItemMeta();

    if (meta != null && meta.hasDisplayName()) {
      return meta.getDisplayName();
    }

    if (meta != null && meta.hasItemName()) {
      return meta.getItemName();
    }

    // This is the material fallback: for example, DIAMOND_SWORD becomes Diamond Sword through
    // title.
    return title(item.getType().name());
  }

  /**
   * Converts a material key to ordinary readable item name.
   */
  private String title(String key) {
    StringJoiner result = new StringJoiner(" ");
    for (String word : key.toLowerCase(Locale.ROOT).split("_")) {
      // Empty pieces from leading, trailing or doubled underscores are skipped, so no extra spaces
      // appear.
      if (!word.isEmpty()) {
        // locale-independent title casing
        result.add(Character.toUpperCase(word.charAt(0)) + word.substring(1));
      }
    }

    return result.toString();
  }

  public void prefix(ItemStack item, ItemMeta meta, String prefix) {
    // The current visible name is kept after the prefix, not just a custom one, so an item without
    // a display name gains one here.
    meta.setDisplayName(ColorUtil.legacy(prefix + "&r") + name(item));
  }

  public void restore(ItemMeta meta, int id, @Nullable ItemStack snapshot) {
    // A snapshot wins: its display name is copied back, or cleared with null when it had none.
    if (snapshot != null) {
      ItemMeta original = snapshot.getItemMeta();
      meta.setDisplayName(original != null && original.hasDisplayName() ? original.getDisplayName() : null);
      return;
    }

    if (!meta.hasDisplayName()) {
      return;
    }

    String name = meta.getDisplayName();
    String prefix = "[#" + id + "] ";

    // Skip chat-color codes; only unprefix names whose visible text still starts with the
    // generated prefix.
    int offset = 0;
    // Example with id 12 and the name §6[#12] §rSword: the §6 pair is skipped and the six prefix
    // characters match, so offset ends at 8. The §r at 8 moves it to 10, and the name becomes
    // Sword. Any mismatch returns and leaves the name untouched.
    for (int i = 0; i < prefix.length(); i++) {
      while (offset + 1 < name.length() && name.charAt(offset) == '\u00a7') {
        offset += 2;
      }

      if (offset >= name.length() || name.charAt(offset++) != prefix.charAt(i)) {
        return;
      }
    }

    if (name.startsWith("\u00A7r", offset)) {
      offset += 2;
    }

    meta.setDisplayName(name.substring(offset));
  }

  public void displayName(ItemMeta meta, String name) {
    meta.setDisplayName(ColorUtil.legacy(name));
  }

  /**
   * Appends colored lore lines to an item.
   */
  public void appendLore(ItemMeta meta, List<String> lines) {
    if (lines.isEmpty()) {
      return;
    }

    // Existing lore is copied into a new list so the new lines are appended after it rather than
    // replacing it.
    List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
    lines.forEach(line -> lore.add(ColorUtil.legacy(line)));
    meta.setLore(lore);
  }

  protected record DeathLine(String before, String after) { }

  /**
   * Splits a death format at {@code {item}} before colors and item names are added.
   */
  protected DeathLine splitDeathLine(String format, String playerName) {
    String text = format.replace("{player}", playerName);
    int index = text.indexOf("{item}");

    // Without an {item} placeholder, the whole text becomes the part before the item plus a space,
    // so the name is appended at the end.
    return index < 0
        ? new DeathLine(text + " ", "")
        : new DeathLine(text.substring(0, index), text.substring(index + "{item}".length()));
  }

  /**
   * Builds chat line where item carries its readable name and tooltip.
   */
  private BaseComponent deathLine(String format, String playerName, ItemStack item) {
    DeathLine line = splitDeathLine(format, playerName);

    String name = name(item);
    BaseComponent label = TextComponent.fromLegacy(name);
    ItemMeta meta = item.getItemMeta();

    // The hover is added only when the item has meta and its tooltip is not hidden. Enchantments
    // are listed unless HIDE_ENCHANTS is set, each as a gray title-cased key and level; for
    // example, fire_aspect 2 becomes Fire Aspect 2. Every lore line follows after a reset.
    if (meta != null && !meta.isHideTooltip()) {
      StringBuilder tip = new StringBuilder(name);

      if (!meta.hasItemFlag(ItemFlag.HIDE_ENCHANTS)) {
        meta.getEnchants().forEach((enchant, level) ->
            tip.append("\n§7").append(title(enchant.getKey().getKey())).append(' ').append(level));
      }

      if (meta.hasLore()) {
        meta.getLore().forEach(lore -> tip.append("\n§r").append(lore));
      }

      label.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[] {
          new Text(TextComponent.fromLegacy(tip.toString()))
      }));
    }

    return new TextComponent(
        TextComponent.fromLegacy(ColorUtil.legacy(line.before())),
        label,
        TextComponent.fromLegacy(ColorUtil.legacy(line.after())));
  }

  /**
   * Builds a configurable death announcement that works for players and console senders.
   */
  public Consumer<CommandSender> death(String format, String playerName, ItemStack item) {
    BaseComponent message = deathLine(format, playerName, item);
    // The same component is sent to every recipient, framed by empty lines.
    return recipient -> {
      recipient.sendMessage("");
      recipient.spigot().sendMessage(message);
      recipient.sendMessage("");
    };
  }

  public void broadcastDeath(String format, String playerName, ItemStack item) {
    Consumer<CommandSender> message = death(format, playerName, item);
    Bukkit.getOnlinePlayers().forEach(message);
    message.accept(Bukkit.getConsoleSender());
  }
}
