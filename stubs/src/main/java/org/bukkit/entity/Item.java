/*
 * Stand-in for the Paper API's Item: a stack lying on the ground.
 */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
  ItemStack getItemStack();
}
