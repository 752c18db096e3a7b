/*
 * Stand-in for the Paper API's ItemMeta: names, lore, flags and persistent data of one stack, both
 * in Spigot's legacy-text form and in Paper's adventure components.
 */
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
  boolean hasDisplayName();

  String getDisplayName();

  void setDisplayName(String name);

  Component displayName();

  void displayName(Component name);

  boolean hasItemName();

  String getItemName();

  Component itemName();

  boolean hasLore();

  List<String> getLore();

  void setLore(List<String> lore);

  List<Component> lore();

  void lore(List<? extends Component> lore);

  void setCustomModelData(Integer data);

  void setEnchantmentGlintOverride(Boolean glint);

  Map<Enchantment, Integer> getEnchants();

  boolean hasItemFlag(ItemFlag flag);

  boolean isHideTooltip();

  PersistentDataContainer getPersistentDataContainer();

  ItemMeta clone();
}
