/*
 * Stand-in for Paper's PersistentDataContainerView: the read side of a data container.
 */
package io.papermc.paper.persistence;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;

public interface PersistentDataContainerView {
  <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

  <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue);
}
