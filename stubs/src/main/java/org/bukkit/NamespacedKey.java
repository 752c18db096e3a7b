/*
 * Stand-in for the Paper API's NamespacedKey: a namespace (the plug-in's lower-case name) and a key.
 */
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

/**
 * Holds a namespace and key compared by value; unlike Bukkit, which throws on disallowed
 * characters, neither part is checked here.
 */
public final class NamespacedKey {
  private final String namespace;
  private final String key;

  public NamespacedKey(String namespace, String key) {
    this.namespace = namespace;
    this.key = key;
  }

  public NamespacedKey(Plugin plugin, String key) {
    this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
  }

  /** Reads "namespace:key", the form toString writes. */
  public static NamespacedKey fromString(String text) {
    int colon = text.indexOf(':');
    return colon < 0 ? new NamespacedKey("minecraft", text)
        : new NamespacedKey(text.substring(0, colon), text.substring(colon + 1));
  }

  public String getKey() {
    return key;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return namespace + ":" + key;
  }
}
