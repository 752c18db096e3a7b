/*
 * Stand-in for the Paper API's LivingEntity.
 */
package org.bukkit.entity;

public interface LivingEntity extends Entity {
}
