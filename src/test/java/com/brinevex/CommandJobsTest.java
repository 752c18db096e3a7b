/*
 * Jobs 7, 8, 9, 15 and 16: unmarking the item in hand, removing a record with its online copies,
 * resetting everything after a confirmation, tab completion, and the permission and sender replies.
 */
package com.brinevex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Messages are compared in full, prefix included, so a change to the default prefix or messages in
 * config.yml must be mirrored here.
 */
class CommandJobsTest extends ServerTestBase {

    @Test
    void unmarkStripsTheItemAndDeletesItsRecord() {
        var steve = admin("Steve");
        // Only one item is numbered, so its record is #1, which the assertNull on record(1) below
        // checks is gone.
        numbered(steve, "DIAMOND_SWORD");
        run("as Steve trackeditems unmark");
        assertEquals("[TrackedItems] The item in your hand is no longer tracked.", lastMessage(steve));
        var hand = steve.getInventory().getItemInMainHand();
        // An empty name shows the ID prefix was taken off the display name as well as the tracking
        // mark checked on the next line.
        assertEquals("", name(hand));
        assertFalse(plugin.getItemKeys().isManaged(hand));
        assertNull(record(1));
        // A second unmark on the now plain item finds neither a record nor a mark, so it gets the
        // refusal instead.
        run("as Steve trackeditems unmark");
        assertEquals("[TrackedItems] This item is not tracked or marked.", lastMessage(steve));
    }

    @Test
    void removeDeletesTheRecordAndUnmarksOnlineCopies() {
        var steve = admin("Steve");
        var alex = join("Alex");
        // The numbered sword stays in Steve's hand while Alex holds it on his cursor too, so the
        // loop below checks that remove reaches a cursor and another player's items, not just the
        // owner's hand.
        alex.setItemOnCursor(numbered(steve, "DIAMOND_SWORD"));
        // The owner is typed in lower case and still matches the stored name Steve, which the
        // console reply shows.
        run("trackeditems remove steve #1");
        assertTrue(server.output().contains(
            "[CONSOLE] [TrackedItems] Removed tracked item #1 (Diamond Sword), owned by Steve."));
        assertNull(record(1));
        for (var copy : List.of(steve.getInventory().getItemInMainHand(), alex.getItemOnCursor())) {
            assertEquals("", name(copy));
            assertNull(id(copy));
        }
    }

    @Test
    void resetAsksForConfirmationThenDeletesEverything() {
        var steve = admin("Steve");
        numbered(steve, "DIAMOND_SWORD");
        numbered(steve, "STICK");
        // The first reset only asks; the prompt carries the record count of 2 and the store keeps
        // both records until confirm.
        run("as Steve trackeditems reset");
        assertEquals("[TrackedItems] This deletes all 2 tracked items. Run /trackeditems reset confirm to go ahead.",
            lastMessage(steve));
        assertEquals(2, plugin.getDataManager().size());
        run("as Steve trackeditems reset confirm");
        assertEquals("[TrackedItems] Deleted 2 tracked items.", lastMessage(steve));
        assertEquals(0, plugin.getDataManager().size());
        // Both numbered items are stripped: one is checked for a name with no prefix, the other
        // for no ID.
        assertEquals("", name(steve.getInventory().getItem(0)));
        assertNull(id(steve.getInventory().getItem(1)));
    }

    @Test
    void tabCompletionOffersSubcommandsOwnersAndIds() {
        var steve = admin("Steve");
        var alex = join("Alex");
        numbered(steve, "DIAMOND_SWORD");
        numbered(steve, "STICK");
        // The drop leaves record 2 ownerless, so the completions below list it under "-" while
        // record 1 stays under Steve.
        run("drop Steve");
        assertEquals(List.of("mark", "unmark", "remove", "reset", "reload", "about"),
            server.complete(steve, "trackeditems "));
        assertEquals(List.of("remove", "reset", "reload"), server.complete(steve, "trackeditems re"));
        assertEquals(List.of("confirm"), server.complete(steve, "trackeditems reset "));
        // Owner suggestions are the stored owner names plus "-" for records with no current owner.
        assertEquals(List.of("Steve", "-"), server.complete(steve, "trackeditems remove "));
        assertEquals(List.of("1"), server.complete(steve, "trackeditems remove steve "));
        assertEquals(List.of("2"), server.complete(steve, "trackeditems remove - "));
        // Alex has no admin rights, so only about is offered and admin subcommands complete to
        // nothing.
        assertEquals(List.of("about"), server.complete(alex, "trackeditems "));
        assertEquals(List.of(), server.complete(alex, "trackeditems reset "));
    }

    @Test
    void nonAdminsConsoleAndUnknownSubcommandsGetTheirReplies() {
        var alex = join("Alex");
        // No record 1 exists here, so the permission reply for "remove - 1" shows the permission
        // check comes before any lookup.
        for (String subcommand : List.of("mark", "unmark", "remove - 1", "reset", "reload")) {
            run("as Alex trackeditems " + subcommand);
            assertEquals("[TrackedItems] You do not have permission to do that.", lastMessage(alex));
        }
        // The console cannot hold an item, so mark and unmark are refused; the filter keeps only
        // console lines so the three replies are checked in order.
        run("trackeditems mark", "trackeditems unmark", "trackeditems bogus");
        assertEquals(List.of("[CONSOLE] [TrackedItems] Only players can do that.",
                "[CONSOLE] [TrackedItems] Only players can do that.",
                "[CONSOLE] [TrackedItems] Unknown subcommand. Try /trackeditems or /trackeditems about."),
            server.output().stream().filter(line -> line.startsWith("[CONSOLE]")).toList());
    }
}
