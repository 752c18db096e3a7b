/*
 * Reads guis.yml into a PluginConfig.GuiSettings, throwing an InvalidConfigurationException
 * prefixed "In guis.yml, " for every hard error and only logging a warning for an unusable
 * material. read checks the lore owner format and refresh interval, clamps the row count, builds
 * the item specs, and expands slot lists into single slot numbers. Every decoration's slots are
 * collected as reserved, and all slot choices go to CatalogLayout.resolve, whose
 * IllegalArgumentException becomes a configuration error. Slot lists are checked against rows * 9,
 * so rows must be settled before any slot is read.
 */
package com.brinevex.config;

import com.brinevex.gui.CatalogLayout;
import com.brinevex.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/** Parses and validates {@code guis.yml}. */
final class GuiConfig {

    /**
     * Matches a one- or two-digit slot or an inclusive range with optional spaces, e.g. "2 - 5";
     * group 2 is null for a single slot.
     */
    private static final Pattern SLOT = Pattern.compile("([0-9]{1,2})(?:\\s*-\\s*([0-9]{1,2}))?");

    private final YamlConfiguration yaml;
    private final Logger logger;

    GuiConfig(YamlConfiguration yaml, Logger logger) {
        this.yaml = yaml;
        this.logger = logger;
    }

    PluginConfig.GuiSettings read() throws InvalidConfigurationException {
        String ownerFormat = yaml.getString("tracked-item-lore.owner-format", "&a{player}");
        if (!ownerFormat.contains("{player}")) {
            throw invalid("include {player} in tracked-item-lore.owner-format.");
        }
        int refreshInterval = yaml.getInt("gui.refresh-interval", 1);
        if (refreshInterval < 1) {
            throw invalid("set gui.refresh-interval to at least 1 second.");
        }
        // Out-of-range rows are clamped rather than rejected: 9 becomes 6 and 0 becomes 2.
        int rows = Math.clamp(yaml.getInt("gui.rows", 6), 2, 6);
        PluginConfig.GuiItemSpec filler = item("gui.filler", Material.BLACK_STAINED_GLASS_PANE, List.of());
        PluginConfig.GuiItemSpec info = item("gui.info-item", Material.BOOK, List.of());
        PluginConfig.GuiItemSpec next = item("gui.next-page", Material.ARROW, List.of());
        PluginConfig.GuiItemSpec previous = item("gui.previous-page", Material.ARROW, List.of());

        // Catalog slots are optional; when the key is absent an empty list is passed to resolve.
        var catalogSlots = slots("gui.item-slots", rows, true);
        List<PluginConfig.GuiItemSpec> decorations = new ArrayList<>();
        List<Integer> reservedSlots = new ArrayList<>();
        ConfigurationSection section = yaml.getConfigurationSection("gui.decorations");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                String path = "gui.decorations." + key;
                // Each decoration must list slots, and those slots are also reserved so resolve
                // can keep them out of the catalog.
                List<Integer> decorationSlots = slots(path + ".slots", rows, false);
                decorations.add(item(path, Material.BLACK_STAINED_GLASS_PANE, decorationSlots));
                reservedSlots.addAll(decorationSlots);
            }
        }
        CatalogLayout layout;
        try {
            // Button slots come from item, which gives -1 when a button has no slot key.
            layout = CatalogLayout.resolve(
                rows, info.slot, next.slot, previous.slot, catalogSlots, reservedSlots);
        } catch (IllegalArgumentException exception) {
            throw invalid("check gui.item-slots, decorations and button slots. " + exception.getMessage());
        }
        return new PluginConfig.GuiSettings(
            ColorUtil.legacy(yaml.getString("gui.title", "&8Tracked Items")),
            rows,
            refreshInterval,
            yaml.getBoolean("gui.hide-arrows-when-unavailable", false),
            filler, info, next, previous, ownerFormat,
            yaml.getString("tracked-item-lore.none-text", "&7None"),
            List.copyOf(yaml.getStringList("tracked-item-lore.lines")),
            layout,
            List.copyOf(decorations)
        );
    }

    private List<Integer> slots(String path, int rows, boolean optional)
        throws InvalidConfigurationException {
        // Because && binds tighter than ||, the check below fails for a present value that is not
        // a list, but an empty list fails only when the path is required.
        if (optional && !yaml.contains(path)) return List.of();
        int inventorySize = rows * 9;
        List<?> raw = yaml.getList(path);
        if (raw == null || raw.isEmpty() && !optional) {
            throw invalid("set " + path + " to a list of slots, such as [0, \"2-5\"].");
        }

        List<Integer> result = new ArrayList<>();
        for (Object value : raw) {
            // String.valueOf lets plain YAML numbers and quoted ranges share one parse, e.g. 3
            // becomes "3".
            Matcher matcher = SLOT.matcher(String.valueOf(value).trim());
            if (!matcher.matches()) {
                throw invalid("use numbers or ranges like [0, \"2-5\"] in " + path + ".");
            }
            int from = Integer.parseInt(matcher.group(1));
            int to = matcher.group(2) == null ? from : Integer.parseInt(matcher.group(2));
            // With 6 rows the size is 54, so "50-53" passes while "50-54" or "5-2" is rejected;
            // the running count also stops a list from expanding past 54 entries.
            if (from > to || to >= inventorySize || result.size() + to - from + 1 > inventorySize) {
                throw invalid("use distinct slots from 0 to " + (inventorySize - 1) + " in " + path + ".");
            }
            // The range is expanded inclusively, so "2-5" adds 2, 3, 4 and 5.
            for (int slot = from; slot <= to; slot++) result.add(slot);
        }
        return result;
    }

    private PluginConfig.GuiItemSpec item(String path, Material fallbackMaterial,
                                          List<Integer> decorationSlots)
        throws InvalidConfigurationException {
        String prefix = path + '.';
        // Types are checked before values are read so a wrongly typed entry fails loudly instead
        // of being silently replaced by a default.
        if (yaml.contains(prefix + "material") && !yaml.isString(prefix + "material")
            || yaml.contains(prefix + "name") && !yaml.isString(prefix + "name")) {
            throw invalid("use quoted text for the material and name of " + path + ".");
        }
        if (yaml.contains(prefix + "lore")
            && (!(yaml.get(prefix + "lore") instanceof List<?> lines)
            || lines.stream().anyMatch(line -> !(line instanceof String)))) {
            throw invalid("set " + prefix + "lore to a list of quoted lines or [].");
        }
        int amount = yaml.getInt(prefix + "amount", 1);
        // getInt falls back to 1 when the key is absent, and the isInt test catches a present
        // value that is not a whole number.
        if (yaml.contains(prefix + "amount") && !yaml.isInt(prefix + "amount")
            || amount < 1 || amount > 64) {
            throw invalid("set " + prefix + "amount to a whole number from 1 to 64.");
        }
        if (yaml.contains(prefix + "glow") && !yaml.isBoolean(prefix + "glow")) {
            throw invalid("set " + prefix + "glow to true or false.");
        }
        if (yaml.contains(prefix + "custom-model-data") && !yaml.isInt(prefix + "custom-model-data")) {
            throw invalid("set " + prefix + "custom-model-data to a whole number.");
        }

        Material material = fallbackMaterial;
        String configuredMaterial = yaml.getString(prefix + "material", "").trim();
        if (!configuredMaterial.isEmpty()) {
            Material matched = Material.matchMaterial(configuredMaterial);
            // AIR is accepted only for the filler; any other unknown, air or non-item material
            // logs a warning and keeps the fallback.
            if (matched == Material.AIR && path.equals("gui.filler")) {
                material = Material.AIR;
            } else if (matched != null && !matched.isAir() && matched.isItem()) {
                material = matched;
            } else {
                logger.warning("Invalid " + prefix + "material '" + configuredMaterial
                    + "' in guis.yml. Using " + fallbackMaterial + ".");
            }
        }
        // The casts are safe because custom-model-data and glow were type-checked above; an absent
        // key yields null, and an absent slot yields -1.
        return new PluginConfig.GuiItemSpec(
            material,
            yaml.getInt(prefix + "slot", -1),
            yaml.getString(prefix + "name", " "),
            yaml.getStringList(prefix + "lore"),
            amount,
            (Integer) yaml.get(prefix + "custom-model-data"),
            (Boolean) yaml.get(prefix + "glow"),
            decorationSlots
        );
    }

    private static InvalidConfigurationException invalid(String detail) {
        return new InvalidConfigurationException("In guis.yml, " + detail);
    }
}
