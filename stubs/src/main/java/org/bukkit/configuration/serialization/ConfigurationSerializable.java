/*
 * Stand-in for the Paper API's ConfigurationSerializable: an object that YamlConfiguration writes
 * as a map, tagged "==" with its class, and reads back through the class's static
 * deserialize(Map) method.
 */
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
  Map<String, Object> serialize();
}
