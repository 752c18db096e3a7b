/*
 * Checks the rules under the jobs through the running plug-in: remove's refusals and its reply for
 * an unowned item, template stacks that wait until they are single, players the scans skip, deaths
 * that change nothing, and a failed reload that keeps the settings in force.
 */
package com.brinevex;

import static org.junit.jupiter.api.Assertions.*;

import com.brinevex.data.TrackedItem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * The tests edit the config files the plug-in wrote into the temporary server folder, then reload
 * them through the command.
 */
class TrackingRulesTest extends ServerTestBase {

    /** Whether the test listener turns keepInventory on, rather than keeping the numbered drops. */
    private boolean keepInventory;

    /**
     * Asserting the old text first makes a changed default file fail here, with the missing text
     * as message, instead of leaving the file unchanged; String.replace changes every occurrence.
     */
    private void edit(String file, String from, String to) throws IOException {
        Path path = folder.resolve("plugins/TrackedItems/" + file);
        String text = Files.readString(path);
        assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
    }

    /** Moves the stack in slot 0 from one player to another, as a trade would. */
    private void hand(StandInPlayer from, StandInPlayer to, int ticks) {
        // The slot is cleared before the other player gets the stack, so the item is never in two
        // inventories; ticks is 101 to let scans pass, or 1 when only the slot change counts.
        ItemStack item = from.getInventory().getItem(0);
        from.getInventory().setItem(0, null);
        to.getInventory().setItem(0, item);
        run("tick " + ticks);
    }

    /**
     * Reads slot 0, the slot hand moves stacks through.
     */
    private boolean template(StandInPlayer player) {
        return plugin.getItemKeys().isTemplate(player.getInventory().getItem(0));
    }

    @Test
    void removeRefusesBadArgumentsAndOtherOwnersAndRemovesUnownedItems() {
        StandInPlayer steve = admin("Steve");
        numbered(steve, "DIAMOND_SWORD");
        join("Alex");
        // 99999999999 does not fit an int, yet it gets the same reply as a word.
        String invalid = "The id must be a whole number, such as 12 or #12.";
        // Entries come in pairs: the remove arguments, then the reply expected after the plug-in's
        // prefix.
        String[] replies = {
            "remove Steve", "Usage: /trackeditems remove <player|-> <id>",
            "remove Steve x", invalid,
            "remove Steve 99999999999", invalid,
            "remove Steve #2", "No tracked item has the id #2.",
            "remove Alex 1", "Tracked item #1 is not owned by Alex.",
        };
        for (int i = 0; i < replies.length; i += 2) {
            run("as Steve trackeditems " + replies[i]);
            // The arguments serve as the failure message, so a failing pair names itself.
            assertEquals("[TrackedItems] " + replies[i + 1], lastMessage(steve), replies[i]);
        }

        // A dropped item has no current owner, so "-" names it.
        run("drop Steve", "as Steve trackeditems remove - 1");
        assertEquals("[TrackedItems] Removed unowned tracked item #1 (Diamond Sword).",
                lastMessage(steve));
        assertNull(record(1));
    }

    @Test
    void templateStackIsNumberedOnlyOnceSplitIntoSingleItems() {
        StandInPlayer steve = admin("Steve");
        // The 101 ticks let scans run over the stack of two without numbering it: it stays a
        // template and no record #1 exists.
        run("give Steve DIAMOND 2", "hold Steve 0", "as Steve trackeditems mark", "tick 101");
        assertTrue(template(steve));
        assertNull(record(1));

        ItemStack single = steve.getInventory().getItem(0);
        // The same stack object, cut to one item, goes into slots 0 and 1, so two single templates
        // appear at once; one tick numbers them 1 and 2 in slot order.
        single.setAmount(1);
        steve.getInventory().setItem(0, single);
        steve.getInventory().setItem(1, single);
        run("tick 1");
        assertEquals(1, id(steve.getInventory().getItem(0)));
        assertEquals(2, id(steve.getInventory().getItem(1)));
    }

    @Test
    void ignoredAdminsAndExcludedWorldsNeitherNumberNorOwn() throws IOException {
        // Both settings are changed on disk and only take effect with the console reload.
        edit("config.yml", "ignore-admins: false", "ignore-admins: true");
        edit("config.yml", "excluded-worlds: []", "excluded-worlds: [nether]");
        run("trackeditems reload");
        StandInPlayer steve = admin("Steve");
        StandInPlayer alex = join("Alex");
        // Nora is in the nether, the world just excluded.
        run("join Nora nether");
        StandInPlayer nora = server.player("Nora");

        // Steve is an op and admins are now ignored, so 101 ticks pass without numbering.
        run("give Steve DIAMOND", "hold Steve 0", "as Steve trackeditems mark", "tick 101");
        assertTrue(template(steve));
        hand(steve, nora, 101);
        assertTrue(template(nora));
        // Alex, neither ignored nor in an excluded world, gets the item numbered within one tick.
        hand(nora, alex, 1);
        assertEquals(1, id(alex.getInventory().getItem(0)));

        // assertSame checks identity: if the stay with Steve or Nora had made either of them
        // owner, the record would hold another Ownership object.
        TrackedItem.Ownership alexOwns = record(1).getOwnership();
        hand(alex, steve, 101);
        hand(steve, nora, 101);
        assertSame(alexOwns, record(1).getOwnership());
    }

    @Test
    void keptItemsKeepTheirOwnerAndAreNotAnnounced() {
        StandInPlayer steve = admin("Steve");
        numbered(steve, "DIAMOND_SWORD");
        server.registerEvents(new Listener() {
            // LOWEST runs first among the death handlers, so the handlers after it see the kept
            // inventory or the kept items this one sets.
            @EventHandler(priority = EventPriority.LOWEST)
            public void keep(PlayerDeathEvent event) {
                // keepInventory set by another plug-in leaves the drops in the list; a soulbound
                // plug-in may add the numbered drops to the kept items and leave them in the list.
                if (keepInventory) {
                    event.setKeepInventory(true);
                } else {
                    // Only numbered drops are added to the kept items, and they also stay in the
                    // drop list.
                    event.getDrops().stream().filter(drop -> id(drop) != null)
                            .forEach(event.getItemsToKeep()::add);
                }
            }
        }, plugin);
        TrackedItem.Ownership before = record(1).getOwnership();
        // Output lines from here on come from the two deaths, which must broadcast nothing.
        int lines = server.output().size();
        keepInventory = true;
        run("die Steve");
        keepInventory = false;
        run("die Steve");
        assertSame(before, record(1).getOwnership());
        assertTrue(server.output().subList(lines, server.output().size()).stream()
                .noneMatch(line -> line.startsWith("[broadcast]")));
    }

    @Test
    void failedReloadKeepsTheSettingsInForce() throws IOException {
        StandInPlayer steve = admin("Steve");
        String failed = "[TrackedItems] Reload failed; the previous settings stay in force: ";
        // The colour change is valid, but refresh-interval 0 fails the same reload, so nothing
        // from either file is applied.
        edit("config.yml", "number-style: \"&6\"", "number-style: \"&b\"");
        edit("guis.yml", "refresh-interval: 1", "refresh-interval: 0");
        run("as Steve trackeditems reload");
        assertEquals(failed + "In guis.yml, set gui.refresh-interval to at least 1 second.",
                lastMessage(steve));
        ItemStack sword = numbered(steve, "DIAMOND_SWORD");
        String legacy = LegacyComponentSerializer.legacySection()
                .serialize(sword.getItemMeta().displayName());
        // The section-sign form shows the old &6 colour on the new prefix, proving the &b style
        // was not taken.
        assertTrue(legacy.startsWith("§6[#1]"), legacy);

        // Now guis.yml is valid and renames the menu, but config.yml no longer parses, so the
        // whole reload fails again.
        edit("guis.yml", "refresh-interval: 0", "refresh-interval: 1");
        edit("guis.yml", "title: \"&8Tracked Items\"", "title: \"&8Vault\"");
        edit("config.yml", "messages:", "messages: [");
        run("as Steve trackeditems reload");
        assertTrue(lastMessage(steve).startsWith(failed + "Could not read config.yml: "),
                lastMessage(steve));
        run("as Steve trackeditems", "show Steve");
        // The menu keeps its earlier title, so the valid guis.yml was also left unapplied.
        assertTrue(server.output().contains("  open menu \"Tracked Items\" (54 slots):"));
    }
}
