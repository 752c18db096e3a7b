/*
 * Stand-in for the Paper API's Material: a small set of item and block types, enough for the
 * plug-in's defaults and for play at the stand-in console.
 */
package org.bukkit;

import java.util.Locale;

public enum Material {
  AIR, CAVE_AIR, VOID_AIR, WATER, STONE, DIRT, DIAMOND, EMERALD, GOLD_INGOT, PAPER, BOOK, ARROW,
  STICK, BARRIER, CHEST, DIAMOND_SWORD, NETHERITE_SWORD, DIAMOND_PICKAXE, BOW, SHIELD, TOTEM_OF_UNDYING,
  BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, WHITE_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
  RED_STAINED_GLASS_PANE;

  public boolean isAir() {
    return this == AIR || this == CAVE_AIR || this == VOID_AIR;
  }

  /** Air and fluids have no item form. */
  public boolean isItem() {
    return !isAir() && this != WATER;
  }

  /** Accepts "diamond_sword", "DIAMOND_SWORD" or "minecraft:diamond_sword"; null when unknown. */
  public static Material matchMaterial(String name) {
    String key = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
    try {
      return valueOf(key);
    } catch (IllegalArgumentException unknown) {
      return null;
    }
  }
}
