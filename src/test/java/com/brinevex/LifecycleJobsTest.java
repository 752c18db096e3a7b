/*
 * Jobs 1, 10 and 11: the plug-in starts and stops with the server and keeps its records and id
 * counter across a restart, a reload applies edited settings files, and "about" answers anyone.
 */
package com.brinevex;

import static org.junit.jupiter.api.Assertions.*;

import com.brinevex.gui.TrackedItemsHolder;
import com.brinevex.platform.PaperPlatform;

import java.nio.file.Files;
import java.nio.file.Path;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandInInventory;

class LifecycleJobsTest extends ServerTestBase {

    @Test
    void startWritesSettingsAndRestartKeepsRecordsAndNextId() throws Exception {
        Path settings = folder.resolve("plugins/TrackedItems");
        assertTrue(Files.exists(settings.resolve("config.yml")) && Files.exists(settings.resolve("guis.yml")));
        assertInstanceOf(PaperPlatform.class, plugin.getPlatform());
        var steve = admin("Steve");
        var alex = join("Alex");
        var stick = numbered(steve, "STICK");
        numbered(steve, "DIAMOND_SWORD");
        // Deleting the highest record shows the counter is stored, not worked out from records.
        run("as Steve trackeditems unmark");
        steve.getInventory().setItem(0, null);
        alex.getInventory().setItem(0, stick);
        // The owner change is only queued for saving when the server stops, so onDisable writes it.
        run("tick 1", "stop");
        start();
        assertNull(record(2));
        assertEquals("Alex", record(1).getCurrentOwnerName());
        assertEquals("[#3] Bow", name(numbered(admin("Steve"), "BOW")));
    }

    @Test
    void reloadAppliesEditedSettingsAndClosesMenus() throws Exception {
        Path config = folder.resolve("plugins/TrackedItems/config.yml");
        Path guis = folder.resolve("plugins/TrackedItems/guis.yml");
        Files.writeString(config, Files.readString(config).replace("scan-interval: 5", "scan-interval: 1")
            .replace("number-style: \"&6\"", "number-style: \"&b\""));
        Files.writeString(guis, Files.readString(guis).replace("&8Tracked Items", "&8Catalog"));
        var steve = admin("Steve");
        run("as Steve trackeditems", "as Steve trackeditems reload");
        assertEquals("[TrackedItems] Configuration reloaded.", lastMessage(steve));
        assertFalse(steve.getOpenInventory().getTopInventory().getHolder() instanceof TrackedItemsHolder);

        // A template put in while Steve is away causes no slot change, so only the restarted
        // one-second scan numbers it; the old five-second scan would not run before tick 100.
        var template = template(Material.STICK);
        run("quit Steve");
        steve.getInventory().setItem(0, template);
        run("join Steve", "tick 20", "as Steve trackeditems");
        var item = steve.getInventory().getItem(0);
        assertEquals("[#1] Stick", name(item));
        assertEquals(NamedTextColor.AQUA, item.getItemMeta().displayName().children().getFirst().color());
        var menu = (StandInInventory) steve.getOpenInventory().getTopInventory();
        assertTrue(menu.getTitle().endsWith("Catalog"));
    }

    @Test
    void aboutAnswersEveryone() {
        var alex = join("Alex");
        run("as Alex trackeditems about");
        assertTrue(lastMessage(alex).matches(
            "TrackedItems v\\d+(\\.\\d+)* - Numbers marked items and tracks their original and current owners\\."));
    }
}
