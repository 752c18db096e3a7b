/*
 * Jobs 12 to 14: the catalog menu's contents, its page buttons and read-only slots, and the
 * timed redraw of open menus.
 */
package com.brinevex;

import static org.junit.jupiter.api.Assertions.*;

import com.brinevex.gui.TrackedItemsHolder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * The default guis.yml layout is assumed: records in slots 0 to 44, arrows at 48 and 50, the info
 * item at 49 and filler in the rest of the bottom row.
 */
class MenuJobsTest extends ServerTestBase {

    /** Numbers 46 items and lets each go, one more record than the first page holds. */
    private void fillTwoPages(StandInPlayer admin) {
        for (int count = 0; count < 46; count++) {
            numbered(admin, "STICK");
            // Only the item is cleared; its record stays, so the record count keeps growing to 46.
            admin.getInventory().setItem(0, null);
        }
    }

    @Test
    void menuShowsRecordsControlsAndDecorations() throws Exception {
        Path guis = folder.resolve("plugins/TrackedItems/guis.yml");
        // The decorations block is inserted before filler, and the slot check below shows its
        // corner panes at 45 and 53 take the place of filler there; the reload in the run line
        // applies it.
        Files.writeString(guis, Files.readString(guis).replace("  filler:",
            "  decorations:\n    corners:\n      material: GRAY_STAINED_GLASS_PANE\n      slots: [45, 53]\n  filler:"));
        var steve = admin("Steve");
        numbered(steve, "DIAMOND_SWORD");
        numbered(steve, "STICK");
        // The drop leaves record 2 ownerless; Alex, who is not an admin, can still open the menu,
        // and the bare trackeditems from the console gets the players-only reply checked at the
        // end.
        run("drop Steve", "trackeditems reload", "join Alex", "as Alex trackeditems", "trackeditems");
        var alex = server.player("Alex");
        var menu = alex.getOpenInventory().getTopInventory();
        assertInstanceOf(TrackedItemsHolder.class, menu.getHolder());
        assertEquals(Material.DIAMOND_SWORD, menu.getItem(0).getType());
        // The sword shown in the menu carries no tracking mark, unlike the one Steve holds.
        assertFalse(plugin.getItemKeys().isManaged(menu.getItem(0)));
        assertLinesMatch(List.of("", "Tracked item #1", "Original owner: Steve", "Numbered: .+", "Current owner: Steve",
            "Picked up: .+"), menu.getItem(0).getItemMeta().lore().stream().map(ServerTestBase::plain).toList());
        // An ownerless record's lore ends at Current owner: None, with no Picked up line.
        assertLinesMatch(List.of("", "Tracked item #2", "Original owner: Steve", "Numbered: .+", "Current owner: None"),
            menu.getItem(1).getItemMeta().lore().stream().map(ServerTestBase::plain).toList());
        // Only two records exist, so the third record slot stays empty.
        assertNull(menu.getItem(2));
        assertEquals("Tracked Items", name(menu.getItem(49)));
        assertEquals(List.of("Page 1 of 1", "Tracked items: 2"),
            menu.getItem(49).getItemMeta().lore().stream().map(ServerTestBase::plain).toList());
        // Slots 45 and 53 hold the decoration, 46 the filler, and 48 and 50 the arrows, which show
        // even on a single page because hiding them is off by default.
        assertEquals(List.of(Material.GRAY_STAINED_GLASS_PANE, Material.BLACK_STAINED_GLASS_PANE, Material.ARROW,
                Material.ARROW, Material.GRAY_STAINED_GLASS_PANE),
            List.of(45, 46, 48, 50, 53).stream().map(slot -> menu.getItem(slot).getType()).toList());
        assertEquals(List.of("block.chest.open"), alex.sounds());
        assertTrue(server.output().contains("[CONSOLE] [TrackedItems] Only players can do that."));
    }

    @Test
    void arrowsTurnPagesAndEveryClickAndMenuDragIsCancelled() {
        var steve = admin("Steve");
        fillTwoPages(steve);
        // On page 1 the previous arrow refuses with a message and the bass sound.
        run("as Steve trackeditems", "click Steve 48");
        assertEquals("[TrackedItems] There is no previous page.", lastMessage(steve));
        assertEquals("block.note_block.bass", steve.sounds().getLast());
        run("click Steve 50");
        var menu = steve.getOpenInventory().getTopInventory();
        assertEquals("item.book.page_turn", steve.sounds().getLast());
        assertEquals("Page 2 of 2", plain(menu.getItem(49).getItemMeta().lore().getFirst()));
        // With 45 records to a page, page 2 holds only #46 in slot 0, leaving slot 1 empty.
        assertEquals("Tracked item #46", plain(menu.getItem(0).getItemMeta().lore().get(1)));
        assertNull(menu.getItem(1));
        run("click Steve 50");
        assertEquals("[TrackedItems] There is no next page.", lastMessage(steve));
        // Slot 60 lies in Steve's own inventory below the 54-slot menu; clicks there are still
        // cancelled, but a drag is cancelled only when it touches a menu slot.
        run("click Steve 0", "click Steve 60", "drag Steve 3 60", "drag Steve 60 61");
        assertTrue(server.output().containsAll(List.of("Steve's click on 0 was cancelled",
            "Steve's click on 60 was cancelled", "Steve's drag over [3, 60] was cancelled",
            "Steve's drag over [60, 61] went through")));
    }

    @Test
    void hiddenArrowsShowFillerAndStaySilent() throws Exception {
        Path guis = folder.resolve("plugins/TrackedItems/guis.yml");
        // With hiding on and no records at all there is one page, so both arrows become filler and
        // clicks on them send nothing; the only sound is the chest opening.
        Files.writeString(guis, Files.readString(guis).replace("unavailable: false", "unavailable: true"));
        var steve = join("Steve");
        // Steve joins without admin rights, which opening the menu does not need.
        run("trackeditems reload", "as Steve trackeditems", "click Steve 48", "click Steve 50");
        var menu = steve.getOpenInventory().getTopInventory();
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, menu.getItem(48).getType());
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, menu.getItem(50).getType());
        assertEquals(List.of("block.chest.open"), steve.sounds());
        assertTrue(steve.messages().isEmpty());
    }

    @Test
    void refreshRedrawsWithCurrentRecordsAndLeavesAVanishedPage() {
        var steve = admin("Steve");
        fillTwoPages(steve);
        // The console removes #46 while Steve views page 2; tick 20 lets the timed redraw run, and
        // it falls back to the only page left.
        run("as Steve trackeditems", "click Steve 50", "trackeditems remove Steve 46", "tick 20");
        var menu = steve.getOpenInventory().getTopInventory();
        // getPage counts from 0, so 0 is page 1.
        assertEquals(0, ((TrackedItemsHolder) menu.getHolder()).getPage());
        assertEquals(List.of("Page 1 of 1", "Tracked items: 45"),
            menu.getItem(49).getItemMeta().lore().stream().map(ServerTestBase::plain).toList());
        assertEquals("Tracked item #45", plain(menu.getItem(44).getItemMeta().lore().get(1)));
    }
}
