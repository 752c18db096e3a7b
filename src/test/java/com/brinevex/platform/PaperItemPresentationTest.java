/*
 * Checks that the Paper [#id] name prefix comes off again: restore gives back the name the item
 * had, copies a snapshot's name when there is one, and leaves a name without that prefix alone.
 */
package com.brinevex.platform;

import static org.junit.jupiter.api.Assertions.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class PaperItemPresentationTest {
  private final PaperItemPresentation text = new PaperItemPresentation();

  private static ItemStack sword(Component name) {
    ItemStack item = new ItemStack(Material.DIAMOND_SWORD);
    ItemMeta meta = item.getItemMeta();
    meta.displayName(name);
    item.setItemMeta(meta);
    return item;
  }

  private static String plain(Component name) {
    return PlainTextComponentSerializer.plainText().serialize(name);
  }

  @Test
  void restoreUndoesThePrefix() {
    Component blade = Component.text("Blade", NamedTextColor.AQUA);
    ItemStack named = sword(blade);
    ItemMeta meta = named.getItemMeta();
    text.prefix(named, meta, "&6[#12] ");
    assertEquals("[#12] Blade", plain(meta.displayName()));
    text.restore(meta, 12, null);
    assertEquals(blade, meta.displayName());

    // An unnamed item shows its material name behind the prefix and keeps showing only that.
    ItemStack unnamed = new ItemStack(Material.DIAMOND_SWORD);
    meta = unnamed.getItemMeta();
    text.prefix(unnamed, meta, "&6[#12] ");
    text.restore(meta, 12, null);
    assertEquals("Diamond Sword", plain(meta.displayName()));

    // A name split over pieces, as older items may carry it, still loses exactly the prefix.
    meta.displayName(Component.text("[#1").append(Component.text("2] Blade")));
    text.restore(meta, 12, null);
    assertEquals("Blade", plain(meta.displayName()));
  }

  @Test
  void restoreCopiesTheSnapshotName() {
    ItemMeta meta = sword(Component.text("[#12] Blade")).getItemMeta();
    text.restore(meta, 12, sword(Component.text("Old")));
    assertEquals(Component.text("Old"), meta.displayName());
    text.restore(meta, 12, new ItemStack(Material.DIAMOND_SWORD));
    assertFalse(meta.hasDisplayName());
  }

  @Test
  void restoreLeavesAnotherIdsPrefixAlone() {
    ItemStack item = sword(Component.text("Blade"));
    ItemMeta meta = item.getItemMeta();
    text.prefix(item, meta, "&6[#13] ");
    Component before = meta.displayName();
    text.restore(meta, 12, null);
    assertEquals(before, meta.displayName());
  }
}
