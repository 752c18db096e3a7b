/*
 * Checks that GuiConfig refuses a broken guis.yml with an "In guis.yml, " error that names the key
 * to fix, and that it clamps the row count instead of refusing it.
 */
package com.brinevex.config;

import static org.junit.jupiter.api.Assertions.*;

import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class GuiConfigTest {

    /**
     * The tests write guis.yml in YAML flow style, such as {gui: {rows: 9}}, which loadFromString
     * accepts as nested sections.
     */
    private static PluginConfig.GuiSettings read(String text) throws InvalidConfigurationException {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString(text);
        return new GuiConfig(yaml, Logger.getAnonymousLogger()).read();
    }

    /** Each pair is a guis.yml and a part of the error it must give. */
    private static void assertRefused(String... pairs) {
        // Entries come in pairs, a guis.yml text and a message fragment; the text labels a
        // failure, and each error must begin with "In guis.yml, " and contain its fragment.
        for (int i = 0; i < pairs.length; i += 2) {
            String text = pairs[i];
            var error = assertThrows(InvalidConfigurationException.class, () -> read(text), text);
            assertTrue(error.getMessage().startsWith("In guis.yml, ")
                    && error.getMessage().contains(pairs[i + 1]), error.getMessage());
        }
    }

    @Test
    void refusesOwnerFormatWithoutPlayer() {
        assertRefused(
                "{tracked-item-lore: {owner-format: '&aowner'}}", "{player} in tracked-item-lore.owner-format");
    }

    @Test
    void refusesBadSlotLists() {
        // '5-2' is a backward range; with 2 rows only slots 0 to 17 exist, so 18 is refused; an
        // item slot shared with a decoration slot names gui.item-slots.
        assertRefused(
                "{gui: {item-slots: ['5-2']}}", "distinct slots from 0 to 53 in gui.item-slots",
                "{gui: {rows: 2, item-slots: [18]}}", "distinct slots from 0 to 17 in gui.item-slots",
                "{gui: {item-slots: [x]}}", "numbers or ranges like [0, \"2-5\"] in gui.item-slots",
                "{gui: {item-slots: 5}}", "set gui.item-slots to a list",
                "{gui: {decorations: {top: {material: STONE}}}}", "set gui.decorations.top.slots to a list",
                "{gui: {decorations: {top: {slots: []}}}}", "set gui.decorations.top.slots to a list",
                "{gui: {item-slots: [0], decorations: {top: {slots: [0]}}}}", "check gui.item-slots");
    }

    @Test
    void refusesWronglyTypedItemEntries() {
        // Types are checked as well as values: '2' is a string, 65 is over the allowed amount and
        // 1.5 is not a whole custom model data.
        assertRefused(
                "{gui: {filler: {material: 5}}}", "material and name of gui.filler.",
                "{gui: {info-item: {name: 5}}}", "material and name of gui.info-item.",
                "{gui: {next-page: {lore: text}}}", "gui.next-page.lore to a list",
                "{gui: {next-page: {lore: [1]}}}", "gui.next-page.lore to a list",
                "{gui: {filler: {amount: '2'}}}", "gui.filler.amount to a whole number",
                "{gui: {filler: {amount: 65}}}", "gui.filler.amount to a whole number",
                "{gui: {filler: {glow: 'yes'}}}", "gui.filler.glow to true or false",
                "{gui: {filler: {custom-model-data: 1.5}}}", "gui.filler.custom-model-data");
    }

    @Test
    void clampsRowsToSix() throws InvalidConfigurationException {
        // Rows over the limit are clamped here, while CatalogLayout.resolve refuses 7 rows
        // outright.
        PluginConfig.GuiSettings settings = read("{gui: {rows: 9}}");
        assertEquals(6, settings.rows());
    }
}
