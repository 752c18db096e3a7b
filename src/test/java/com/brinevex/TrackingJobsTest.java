/*
 * Jobs 2 to 6: marking an item in hand, numbering marked items, following their owners, and
 * clearing the owner when an item is thrown away or dropped on death.
 */
package com.brinevex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class TrackingJobsTest extends ServerTestBase {

    /**
     * An op with an empty main hand gets the first reply; each later mark answers for what the
     * hand then holds.
     */
    @Test
    void markRepliesForEachKindOfHand() {
        var steve = admin("Steve");
        run("as Steve trackeditems mark");
        assertEquals("[TrackedItems] Hold an item in your main hand.", lastMessage(steve));
        // The two diamonds land in slot 0, the held slot, so a stack of two is marked as a
        // template and is not numbered while more than one item shares it.
        run("give Steve DIAMOND 2", "as Steve trackeditems mark");
        assertEquals("[TrackedItems] Marked the stack in your hand. Each item gets its number once it is on its own.",
            lastMessage(steve));
        assertTrue(plugin.getItemKeys().isTemplate(steve.getInventory().getItem(0)));
        // Marking the same template stack again is refused instead of being marked twice.
        run("as Steve trackeditems mark");
        assertEquals("[TrackedItems] This item is already marked.", lastMessage(steve));
        // One tick passes after each console line, so the tick after this mark numbers the sword;
        // the next mark already finds #1, and the unnumbered diamonds used no id.
        run("give Steve DIAMOND_SWORD", "hold Steve 1", "as Steve trackeditems mark");
        assertEquals("[TrackedItems] Marked the item in your hand. It gets its number at the next scan.",
            lastMessage(steve));
        run("as Steve trackeditems mark");
        assertEquals("[TrackedItems] This item is already tracked as #1.", lastMessage(steve));
    }

    @Test
    void numberingNamesMarksAndRecordsTheItem() {
        var steve = admin("Steve");
        // The base helper gives, holds and marks the sword, then adds a tick, so it comes back
        // already numbered.
        var sword = numbered(steve, "DIAMOND_SWORD");
        assertEquals("[#1] Diamond Sword", name(sword));
        // The first child of the display name is the number prefix, which carries the gold colour;
        // the material name follows it.
        assertEquals(NamedTextColor.GOLD, sword.getItemMeta().displayName().children().getFirst().color());
        assertEquals(1, id(sword));
        // On first numbering the holder becomes both original and current owner.
        assertEquals(List.of("Steve", "Steve"),
            List.of(record(1).getOriginalOwnerName(), record(1).getCurrentOwnerName()));
        // The snapshot keeps the item as it was before numbering: no display name and no plug-in
        // keys on it.
        var snapshot = record(1).toSnapshotItem();
        assertEquals(Material.DIAMOND_SWORD, snapshot.getType());
        assertEquals("", name(snapshot));
        assertFalse(plugin.getItemKeys().isManaged(snapshot));
        assertEquals(List.of("entity.experience_orb.pickup"), steve.sounds());
        assertTrue(server.output().contains(
            "[INFO] [TrackedItems] Assigned tracked item #1 to Steve (Diamond Sword)."));

        // Put in while Steve is away, the template causes no slot change: the scan numbers it.
        var template = template(Material.STICK);
        // Set while Steve is offline, the stack fires no slot change; after he joins, the 100
        // ticks give the scan time to find it, and it takes the next free id.
        run("quit Steve");
        steve.getInventory().setItem(1, template);
        run("join Steve", "tick 100");
        assertEquals("[#2] Stick", name(steve.getInventory().getItem(1)));
    }

    @Test
    void holderBecomesOwnerAndRenamedProfileRefreshesNames() {
        var sword = numbered(admin("Steve"), "DIAMOND_SWORD");
        run("quit Steve");
        // Stevie joins with the offline id Steve had, as a renamed profile, so the sword's owners
        // are the same player under a new name.
        var stevie = server.join("Stevie", "world", offlineId("Steve"));
        stevie.getInventory().setItem(0, sword);
        // Both stored names follow the profile's new name, the original owner's included.
        run("tick 1");
        assertEquals(List.of("Stevie", "Stevie"),
            List.of(record(1).getOriginalOwnerName(), record(1).getCurrentOwnerName()));
        var alex = join("Alex");
        // The slot is emptied before Alex receives the sword so that only one inventory holds it;
        // the move changes the current owner only.
        stevie.getInventory().setItem(0, null);
        alex.getInventory().setItem(0, sword);
        run("tick 1");
        assertEquals(alex.getUniqueId(), record(1).getCurrentOwner());
        assertEquals(List.of("Stevie", "Alex"),
            List.of(record(1).getOriginalOwnerName(), record(1).getCurrentOwnerName()));
    }

    @Test
    void throwingAnItemAwayClearsItsOwnerUntilPickedUp() {
        numbered(admin("Steve"), "DIAMOND_SWORD");
        // Dropping the held sword keeps its record but leaves it without a current owner until the
        // pickup.
        run("join Alex", "drop Steve");
        assertFalse(record(1).hasCurrentOwner());
        run("pickup Alex");
        assertEquals("Alex", record(1).getCurrentOwnerName());
    }

    @Test
    void deathClearsOwnerAndAnnouncesTheItemWithItsHover() {
        // Alex joins first so that he is online to receive the death announcement.
        var alex = join("Alex");
        numbered(admin("Steve"), "DIAMOND_SWORD");
        run("die Steve");
        assertFalse(record(1).hasCurrentOwner());
        assertTrue(server.output().contains("[broadcast] Steve died and dropped [#1] Diamond Sword!"));
        var announcement = alex.messages().stream()
            .filter(message -> plain(message).contains("died")).findFirst().orElseThrow();
        // Child 1 of the announcement is the item itself, which carries a SHOW_ITEM hover rather
        // than plain text.
        var item = announcement.children().get(1);
        assertEquals("[#1] Diamond Sword", plain(item));
        assertEquals(HoverEvent.Action.SHOW_ITEM, item.hoverEvent().action());
    }
}
