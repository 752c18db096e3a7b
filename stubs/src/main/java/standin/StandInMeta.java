/*
 * Stand-in server: the ItemMeta of a stack. Names and lore are held as adventure components;
 * Spigot's legacy-text accessors convert through the section-sign form with hex colours, as the
 * real server does. In YAML the components are written as JSON.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public final class StandInMeta implements ItemMeta {
  static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
      .character('\u00a7').hexColors().useUnusualXRepeatedCharacterHexFormat().build();
  private static final GsonComponentSerializer JSON = GsonComponentSerializer.gson();

  private Component displayName;
  private Component itemName;
  private List<Component> lore;
  private Integer customModelData;
  private Boolean glint;
  private StandInData data = new StandInData();

  public boolean isEmpty() {
    return displayName == null && itemName == null && lore == null && customModelData == null
        && glint == null && data.isEmpty();
  }

  @Override
  public boolean hasDisplayName() {
    return displayName != null;
  }

  @Override
  public String getDisplayName() {
    return displayName == null ? null : LEGACY.serialize(displayName);
  }

  @Override
  public void setDisplayName(String name) {
    displayName = name == null ? null : LEGACY.deserialize(name);
  }

  @Override
  public Component displayName() {
    return displayName;
  }

  @Override
  public void displayName(Component name) {
    displayName = name;
  }

  @Override
  public boolean hasItemName() {
    return itemName != null;
  }

  @Override
  public String getItemName() {
    return itemName == null ? null : LEGACY.serialize(itemName);
  }

  @Override
  public Component itemName() {
    return itemName;
  }

  @Override
  public boolean hasLore() {
    return lore != null;
  }

  @Override
  public List<String> getLore() {
    return lore == null ? null : new ArrayList<>(lore.stream().map(LEGACY::serialize).toList());
  }

  @Override
  public void setLore(List<String> lines) {
    lore = lines == null || lines.isEmpty() ? null : lines.stream().<Component>map(LEGACY::deserialize).toList();
  }

  @Override
  public List<Component> lore() {
    return lore == null ? null : new ArrayList<>(lore);
  }

  @Override
  public void lore(List<? extends Component> lines) {
    lore = lines == null || lines.isEmpty() ? null : List.copyOf(lines);
  }

  @Override
  public void setCustomModelData(Integer customModelData) {
    this.customModelData = customModelData;
  }

  @Override
  public void setEnchantmentGlintOverride(Boolean glint) {
    this.glint = glint;
  }

  /** The stand-in server enchants nothing. */
  @Override
  public Map<Enchantment, Integer> getEnchants() {
    return Map.of();
  }

  /** The stand-in server sets no flags. */
  @Override
  public boolean hasItemFlag(ItemFlag flag) {
    return false;
  }

  @Override
  public boolean isHideTooltip() {
    // Always false in this stub, while Paper reports whether the stack's tooltip is hidden.
    return false;
  }

  @Override
  public PersistentDataContainer getPersistentDataContainer() {
    return data;
  }

  @Override
  public StandInMeta clone() {
    try {
      StandInMeta copy = (StandInMeta) super.clone();
      copy.data = data.copy();
      return copy;
    } catch (CloneNotSupportedException impossible) {
      throw new AssertionError(impossible);
    }
  }

  public Map<String, Object> serialize() {
    Map<String, Object> map = new LinkedHashMap<>();
    if (displayName != null) {
      map.put("display-name", JSON.serialize(displayName));
    }
    if (itemName != null) {
      map.put("item-name", JSON.serialize(itemName));
    }
    if (lore != null) {
      map.put("lore", lore.stream().map(JSON::serialize).toList());
    }
    if (customModelData != null) {
      map.put("custom-model-data", customModelData);
    }
    if (glint != null) {
      map.put("enchantment-glint-override", glint);
    }
    if (!data.isEmpty()) {
      map.put("persistent-data", data.serialize());
    }
    return map;
  }

  public static StandInMeta deserialize(Map<String, Object> map) {
    StandInMeta meta = new StandInMeta();
    if (map.get("display-name") instanceof String name) {
      meta.displayName = JSON.deserialize(name);
    }
    if (map.get("item-name") instanceof String name) {
      meta.itemName = JSON.deserialize(name);
    }
    if (map.get("lore") instanceof List<?> lines) {
      meta.lore = lines.stream().map(line -> JSON.deserialize(String.valueOf(line))).toList();
    }
    if (map.get("custom-model-data") instanceof Integer model) {
      meta.customModelData = model;
    }
    if (map.get("enchantment-glint-override") instanceof Boolean glint) {
      meta.glint = glint;
    }
    if (map.get("persistent-data") instanceof Map<?, ?> data) {
      meta.data = StandInData.deserialize(data);
    }
    return meta;
  }
}
