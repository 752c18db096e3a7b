/*
 * Stand-in server: the persistent data container of one item meta, holding the byte and integer
 * types PersistentDataType offers. Values keep their Java type, so a byte is not read back as an
 * integer; in YAML each is written with a type letter.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class StandInData implements PersistentDataContainer {
  private static final String TYPES = "bi";
  private static final Class<?>[] CLASSES = {Byte.class, Integer.class};
  private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

  @Override
  public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
    return type.getComplexType().isInstance(values.get(key));
  }

  public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
    return has(key, type) ? type.getComplexType().cast(values.get(key)) : null;
  }

  @Override
  public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
    C value = get(key, type);
    return value == null ? defaultValue : value;
  }

  @Override
  public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
    values.put(key, type.getComplexType().cast(value));
  }

  @Override
  public void remove(NamespacedKey key) {
    values.remove(key);
  }

  public boolean isEmpty() {
    return values.isEmpty();
  }

  StandInData copy() {
    StandInData copy = new StandInData();
    copy.values.putAll(values);
    return copy;
  }

  /** Each value as its type letter, a colon and its text, such as "i:7". */
  Map<String, Object> serialize() {
    Map<String, Object> map = new LinkedHashMap<>();
    values.forEach((key, value) -> {
      int type = 0;
      while (!CLASSES[type].isInstance(value)) {
        type++;
      }
      map.put(key.toString(), TYPES.charAt(type) + ":" + value);
    });
    return map;
  }

  static StandInData deserialize(Map<?, ?> map) {
    StandInData data = new StandInData();
    map.forEach((key, raw) -> {
      String text = String.valueOf(raw).substring(2);
      Object value = switch (String.valueOf(raw).charAt(0)) {
        case 'b' -> Byte.valueOf(text);
        default -> Integer.valueOf(text);
      };
      data.values.put(NamespacedKey.fromString(String.valueOf(key)), value);
    });
    return data;
  }
}
