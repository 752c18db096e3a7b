/*
 * Stand-in for the Paper API's ItemStack: a type, an amount and an optional meta. It writes itself
 * to YAML through ConfigurationSerializable and hovers as Paper's show_item.
 */
package org.bukkit.inventory;

import io.papermc.paper.persistence.PersistentDataContainerView;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.event.HoverEventSource;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandInMeta;

public class ItemStack implements Cloneable, ConfigurationSerializable,
    HoverEventSource<HoverEvent.ShowItem> {
  private Material type;
  private int amount;
  private StandInMeta meta;

  public ItemStack(Material type) {
    this(type, 1);
  }

  public ItemStack(Material type, int amount) {
    this.type = type;
    this.amount = amount;
  }

  public Material getType() {
    return type;
  }

  public int getAmount() {
    return amount;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  public boolean hasItemMeta() {
    return meta != null && !meta.isEmpty();
  }

  /** A copy to edit and hand back through setItemMeta; null for air, which holds no meta. */
  public ItemMeta getItemMeta() {
    return type.isAir() ? null : meta == null ? new StandInMeta() : meta.clone();
  }

  public boolean setItemMeta(ItemMeta itemMeta) {
    if (type.isAir()) {
      return false;
    }
    meta = itemMeta == null ? null : (StandInMeta) itemMeta.clone();
    return true;
  }

  /** Paper's read-only view of the stack's data, without copying the meta. */
  public PersistentDataContainerView getPersistentDataContainer() {
    return (meta == null ? new StandInMeta() : meta).getPersistentDataContainer();
  }

  public String translationKey() {
    return "item.minecraft." + type.name().toLowerCase(Locale.ROOT);
  }

  /**
   * The display name, else the item name, else the type's translation. The stand-in has no client
   * to translate it, so the translation falls back to the type's name in words.
   */
  public Component effectiveName() {
    if (meta != null && meta.hasDisplayName()) {
      return meta.displayName();
    }
    if (meta != null && meta.hasItemName()) {
      return meta.itemName();
    }
    StringBuilder words = new StringBuilder();
    for (String word : type.name().toLowerCase(Locale.ROOT).split("_")) {
      words.append(words.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0)))
          .append(word.substring(1));
    }
    return Component.translatable(translationKey(), words.toString());
  }

  @Override
  public HoverEvent<HoverEvent.ShowItem> asHoverEvent(UnaryOperator<HoverEvent.ShowItem> op) {
    Key key = Key.key(type.name().toLowerCase(Locale.ROOT));
    return HoverEvent.showItem(op.apply(HoverEvent.ShowItem.showItem(key, amount)));
  }

  @Override
  public ItemStack clone() {
    ItemStack copy = new ItemStack(type, amount);
    copy.meta = meta == null ? null : meta.clone();
    return copy;
  }

  @Override
  public Map<String, Object> serialize() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("type", type.name());
    map.put("amount", amount);
    if (hasItemMeta()) {
      map.put("meta", meta.serialize());
    }
    return map;
  }

  @SuppressWarnings("unchecked")
  public static ItemStack deserialize(Map<String, Object> map) {
    ItemStack stack = new ItemStack(Material.valueOf((String) map.get("type")),
        ((Number) map.getOrDefault("amount", 1)).intValue());
    if (map.get("meta") instanceof Map<?, ?> meta) {
      stack.meta = StandInMeta.deserialize((Map<String, Object>) meta);
    }
    return stack;
  }
}
