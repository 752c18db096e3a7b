/*
 * Loads config.yml and guis.yml from the data folder, writing the shipped copies there first when
 * they are missing, and answers every settings question the other components ask: scan interval,
 * skipped players, the number prefix, the death broadcast, sounds and chat messages. A reload
 * reads and checks both files into one immutable Settings snapshot and only then swaps it in, so
 * a broken file leaves the settings in force untouched. GuiSettings and GuiItemSpec hold what
 * GuiConfig reads from guis.yml.
 */
package com.brinevex.config;

import com.brinevex.TrackedItemsPlugin;
import com.brinevex.gui.CatalogLayout;
import com.brinevex.util.ColorUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.jetbrains.annotations.Nullable;

/** Holds the plugin's current configuration and sends its messages and sounds. */
public final class PluginConfig {

    private final TrackedItemsPlugin plugin;
    /**
     * Replaced whole on each successful reload; volatile because scans, menus and commands read it
     * from other threads (region threads on Folia), and each reader sees one consistent snapshot.
     */
    private volatile Settings settings;

    public PluginConfig(TrackedItemsPlugin plugin) {
        this.plugin = plugin;
    }

    /** Loads everything, logging the error and returning false on failure. */
    public boolean reload() {
        String error = reloadWithError();
        if (error != null) {
            plugin.getLogger().severe("Could not load the configuration: " + error);
        }
        return error == null;
    }

    /** Loads everything and returns null, or returns the error and keeps the old settings. */
    public @Nullable String reloadWithError() {
        try {
            YamlConfiguration config = load("config.yml");
            GuiSettings gui = new GuiConfig(load("guis.yml"), plugin.getLogger()).read();
            String numberStyle = config.getString("number-style", "&6");
            if (!ColorUtil.isStyle(numberStyle)) {
                throw new InvalidConfigurationException("In config.yml, set number-style to colour"
                    + " codes only, such as \"&6&l\" or \"<gradient:#ffaa00:#ff5500>\".");
            }
            String deathBroadcast = config.getString("death-broadcast", "");
            settings = new Settings(
                config.getInt("scan-interval", 5),
                config.getBoolean("ignore-admins", false),
                Set.copyOf(config.getStringList("excluded-worlds")),
                numberStyle,
                deathBroadcast.isBlank() ? null : deathBroadcast,
                strings(config, "sounds"),
                config.getString("prefix", ""),
                strings(config, "messages"),
                gui);
            return null;
        } catch (InvalidConfigurationException exception) {
            return exception.getMessage();
        }
    }

    private YamlConfiguration load(String name) throws InvalidConfigurationException {
        File file = new File(plugin.getDataFolder(), name);
        // saveResource would log a warning for a file that already exists, so it is only called
        // for a missing one; an admin's edits are never overwritten.
        if (!file.exists()) {
            plugin.saveResource(name, false);
        }
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.load(file);
        } catch (IOException | InvalidConfigurationException exception) {
            // A YAML syntax error does not say which file it came from, so the name is added;
            // strip drops the trailing line break SnakeYAML leaves, which would show in chat.
            throw new InvalidConfigurationException("Could not read " + name + ": "
                + String.valueOf(exception.getMessage()).strip());
        }
        return yaml;
    }

    /** Reads a section of plain text values, such as messages or sounds, into a map. */
    private static Map<String, String> strings(YamlConfiguration yaml, String path) {
        Map<String, String> values = new HashMap<>();
        ConfigurationSection section = yaml.getConfigurationSection(path);
        if (section != null) {
            for (String key : section.getKeys(false)) {
                values.put(key, section.getString(key, ""));
            }
        }
        return Map.copyOf(values);
    }

    public GuiSettings gui() {
        return settings.gui();
    }

    public int getScanIntervalSeconds() {
        return settings.scanIntervalSeconds();
    }

    public boolean isIgnoreAdmins() {
        return settings.ignoreAdmins();
    }

    public boolean isExcluded(Player player) {
        return settings.excludedWorlds().contains(player.getWorld().getName());
    }

    public String numberPrefix(int id) {
        return ColorUtil.numberPrefix(settings.numberStyle(), id);
    }

    /** The raw broadcast format with {player} and {item}, or null when broadcasts are off. */
    public @Nullable String getDeathBroadcast() {
        return settings.deathBroadcast();
    }

    /** Plays the sound configured under sounds.{key}; a missing or empty entry plays nothing. */
    public void playSound(Player player, String key) {
        String sound = settings.sounds().getOrDefault(key, "");
        if (!sound.isEmpty()) {
            player.playSound(player.getLocation(), sound, 1f, 1f);
        }
    }

    /** Sends messages.{key} after the prefix, with placeholder/value pairs filled in. */
    public void send(CommandSender sender, String key, String... placeholderValuePairs) {
        Settings current = settings;
        // A message deleted from config.yml shows its key, which tells the admin what to restore.
        String template = current.prefix() + current.messages().getOrDefault(key, key);
        sender.sendMessage(ColorUtil.legacy(template, placeholderValuePairs));
    }

    public void sendAbout(CommandSender sender) {
        PluginDescriptionFile description = plugin.getDescription();
        sender.sendMessage(ColorUtil.legacy("&6" + description.getName() + " &7v"
            + description.getVersion() + " &8- &7" + description.getDescription()));
    }

    private record Settings(
        int scanIntervalSeconds,
        boolean ignoreAdmins,
        Set<String> excludedWorlds,
        String numberStyle,
        @Nullable String deathBroadcast,
        Map<String, String> sounds,
        String prefix,
        Map<String, String> messages,
        GuiSettings gui) {
    }

    /** The menu settings from guis.yml; a menu keeps the instance it was opened with. */
    public record GuiSettings(
        String title,
        int rows,
        int refreshIntervalSeconds,
        boolean hideArrowsWhenUnavailable,
        GuiItemSpec filler,
        GuiItemSpec infoItem,
        GuiItemSpec nextPage,
        GuiItemSpec previousPage,
        String ownerFormat,
        String noneText,
        List<String> loreLines,
        CatalogLayout layout,
        List<GuiItemSpec> decorations) {
    }

    /** One configured menu item; slot is -1 when unset, and slots lists a decoration's slots. */
    public static final class GuiItemSpec {
        public final Material material;
        public final int slot;
        public final String name;
        public final List<String> lore;
        public final int amount;
        /** Null leaves the item's model data or glint as the material has it. */
        public final @Nullable Integer customModelData;
        public final @Nullable Boolean glow;
        public final List<Integer> slots;

        GuiItemSpec(Material material, int slot, String name, List<String> lore, int amount,
                    @Nullable Integer customModelData, @Nullable Boolean glow, List<Integer> slots) {
            this.material = material;
            this.slot = slot;
            this.name = name;
            // Copied so a spec shared by menus on several threads can never change under them.
            this.lore = List.copyOf(lore);
            this.amount = amount;
            this.customModelData = customModelData;
            this.glow = glow;
            this.slots = List.copyOf(slots);
        }
    }
}
