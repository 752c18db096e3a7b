/*
 * Stand-in for the Paper API's Enchantment: known by its key. The stand-in server enchants nothing,
 * so no constants are defined.
 */
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public interface Enchantment {
  NamespacedKey getKey();
}
