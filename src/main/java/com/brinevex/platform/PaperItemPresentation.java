/*
 * Replaces the legacy-string helpers with Adventure components, writing names and lore through
 * Paper's component setters so colors and hover data stay structured. itemName is the shared
 * source for the visible name. The prefix method builds a root component that withoutPrefix can
 * later recognise and undo, and the death message reuses the base class's format split.
 */
package com.brinevex.platform;

import com.brinevex.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;

/**
 * Item display helpers that use Paper's Adventure components.
 */
public final class PaperItemPresentation extends ItemPresentation {

  /**
   * Round-trips hex colors in the repeated §x pair form, so the output of name stays legacy text
   * with full RGB.
   */
  private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
      .hexColors()
      .useUnusualXRepeatedCharacterHexFormat()
      .build();
  /**
   * Probed once by reflection. When effectiveName is missing, itemName falls back to the display
   * name, then the item name, then the material's translation key.
   */
  private static final boolean HAS_EFFECTIVE_NAME =
      PaperPlatform.hasItemMethod("effectiveName");

  private Component itemName(ItemStack item) {
    if (HAS_EFFECTIVE_NAME) {
      return item.effectiveName();
    }

    ItemMeta meta = item.getItemMeta();
    if (meta != null && meta.hasDisplayName()) {
      return meta.displayName();
    }

    if (meta != null && meta.hasItemName()) {
      return meta.itemName();
    }

    return Component.translatable(item.translationKey());
  }

  private Component styled(String text) {
    return LEGACY.deserialize(ColorUtil.legacy(text)).decoration(TextDecoration.ITALIC, false);
  }

  @Override
  public String name(ItemStack item) {
    String name = LEGACY.serialize(itemName(item));

    // An empty serialization falls back to the base class's name lookup.
    return name.isEmpty() ? super.name(item) : name;
  }

  @Override
  public void prefix(ItemStack item, ItemMeta meta, String prefix) {
    Component base = meta.hasDisplayName() ? meta.displayName() : itemName(item);

    // The empty root turns off italics for the whole name and holds exactly two children, the
    // prefix and the old name. That is the shape withoutPrefix checks first.
    Component name = Component.empty()
        .decoration(TextDecoration.ITALIC, false)
        .append(styled(prefix))
        .append(base);

    meta.displayName(name);
  }

  @Override
  public void restore(ItemMeta meta, int id, @Nullable ItemStack snapshot) {
    if (snapshot != null) {
      ItemMeta original = snapshot.getItemMeta();
      meta.displayName(original == null ? null : original.displayName());
    } else if (meta.hasDisplayName()) {
      meta.displayName(withoutPrefix(meta.displayName(), "[#" + id + "] "));
    }
  }

  private static Component withoutPrefix(Component name, String prefix) {
    List<Component> children = name.children();

    // Fast path for names built by prefix: keep only the second child when the first child's plain
    // text is exactly the prefix.
    if (name instanceof TextComponent text
        && text.content().isEmpty()
        && children.size() == 2
        && PlainTextComponentSerializer.plainText().serialize(children.getFirst()).equals(prefix)) {
      return children.getLast();
    }

    StringBuilder found = new StringBuilder();
    // Otherwise, each text component's content is matched whole, in order, and its leading
    // characters are consumed until the prefix length is used up. For example, prefix [#12] over
    // the pieces [#1 and 2] Sword takes 3 and then 3 characters, leaving Sword.
    Component stripped = name.replaceText(config -> config
        .match("(?s)^.+")
        .replacement((match, builder) -> {
          String value = match.group();
          int take = Math.min(value.length(), prefix.length() - found.length());
          found.append(value, 0, take);

          return builder.content(value.substring(take));
        }));

    // If the removed characters differ from the prefix, the unchanged original is returned.
    return prefix.contentEquals(found) ? stripped : name;
  }

  @Override
  public void displayName(ItemMeta meta, String name) {
    meta.displayName(styled(name));
  }

  @Override
  public void appendLore(ItemMeta meta, List<String> lines) {
    if (lines.isEmpty()) {
      return;
    }

    List<Component> lore = meta.hasLore()
        ? new ArrayList<>(meta.lore())
        : new ArrayList<>();

    lines.forEach(line -> lore.add(styled(line)));
    meta.lore(lore);
  }

  /**
   * Builds a configurable death announcement with the real item display name and hover.
   */
  private Component deathMessage(String format, String playerName, ItemStack item) {
    DeathLine line = splitDeathLine(format, playerName);

    return Component.empty()
        .append(styled(line.before()))
        .append(itemName(item).hoverEvent(item.asHoverEvent()))
        .append(styled(line.after()));
  }

  /**
   * Builds a configurable death announcement with an item-name tooltip.
   */
  @Override
  public Consumer<CommandSender> death(String format, String playerName, ItemStack item) {
    Component message = deathMessage(format, playerName, item);
    return recipient -> {
      recipient.sendMessage(Component.empty());
      recipient.sendMessage(message);
      recipient.sendMessage(Component.empty());
    };
  }

  @Override
  public void broadcastDeath(String format, String playerName, ItemStack item) {
    Bukkit.broadcast(Component.empty());
    // Broadcasts directly rather than through death, building the message once per call.
    Bukkit.broadcast(deathMessage(format, playerName, item));
    Bukkit.broadcast(Component.empty());
  }
}
