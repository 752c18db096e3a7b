/*
 * Checks where CatalogLayout puts tracked items, buttons and filler, which layouts it refuses, and
 * how a requested page is clamped to the pages that exist.
 */
package com.brinevex.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class CatalogLayoutTest {

    /**
     * Both ends are included, so range(1, 44) holds 44 slots.
     */
    private static List<Integer> range(int from, int to) {
        return IntStream.rangeClosed(from, to).boxed().toList();
    }

    private static List<Integer> slots(String text) {
        // The empty case is needed because splitting "" gives one empty piece, which
        // Integer.valueOf refuses.
        return text.isEmpty() ? List.of()
                : Arrays.stream(text.split(" ")).map(Integer::valueOf).toList();
    }

    /**
     * Order is info, next, previous, to match the expected lists.
     */
    private static List<Integer> controls(CatalogLayout layout) {
        return List.of(layout.info(), layout.next(), layout.previous());
    }

    @Test
    void automaticLayoutUsesAllButTheLastRowAndKeepsDecorationsOut() {
        // Arguments are rows, info, next, previous, item slots and decorations; -1 and an empty
        // item list ask for automatic placement.
        CatalogLayout decorated = CatalogLayout.resolve(6, -1, -1, -1, List.of(), List.of(0, 45));
        assertEquals(range(1, 44), decorated.itemSlots());
        // Rows 0 to 4 are slots 0 to 44, minus decoration 0; in the last row 45 is a decoration
        // and 48, 49 and 50 hold the buttons, leaving 46, 47, 51, 52 and 53 for filler.
        assertEquals(List.of(46, 47, 51, 52, 53), decorated.fillerSlots());
    }

    @Test
    void explicitItemSlotsMakeButtonSlotsStrict() {
        CatalogLayout layout = CatalogLayout.resolve(3, 0, 26, -1, range(9, 17), List.of());
        assertEquals(range(9, 17), layout.itemSlots());
        // Previous looks left of info in column 0 and wraps to column 8 of the same row.
        assertEquals(List.of(0, 26, 8), controls(layout));

        // With the item slots given explicitly, a button slot that collides is refused instead of
        // being moved.
        var taken = assertThrows(IllegalArgumentException.class,
                () -> CatalogLayout.resolve(3, 9, -1, -1, range(9, 17), List.of()));
        assertEquals("Cannot place the info button in slot 9 because it is already used by a"
                + " tracked item.", taken.getMessage());
        // Slot 27 is outside a 3-row catalog, whose slots run from 0 to 26.
        assertThrows(IllegalArgumentException.class,
                () -> CatalogLayout.resolve(3, -1, 27, -1, range(9, 17), List.of()));
    }

    @Test
    void takenButtonSlotFallsBackWhenItemsAreAutomatic() {
        // 0 holds an item, 45 a decoration and 60 is outside; all three buttons go to the defaults.
        CatalogLayout layout = CatalogLayout.resolve(6, 0, 45, 60, List.of(), List.of(45));
        // The defaults are info 49, next 50 and previous 48, and item slot 0 is kept.
        assertEquals(List.of(49, 50, 48), controls(layout));
        assertTrue(layout.itemSlots().contains(0));
    }

    @Test
    void refusesLayoutsThatCannotWork() {
        // Each row gives rows, item slots, decoration slots and the message fragment expected; "3
        // 3" lists a slot twice.
        String[][] cases = {
            {"1", "", "", "Choose between 2 and 6 catalog rows."},
            {"7", "", "", "Choose between 2 and 6 catalog rows."},
            {"6", "3 3", "", "already used by a tracked item"},
            {"6", "54", "", "outside the catalog (0-53)"},
            {"6", "", "60", "outside the catalog (0-53)"},
            {"2", "", "0 1 2 3 4 5 6 7 8", "Leave at least one slot available for tracked items."},
            {"2", "0 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16", "",
                "Leave three slots available for the info and page buttons."},
        };
        for (String[] row : cases) {
            var error = assertThrows(IllegalArgumentException.class, () -> CatalogLayout.resolve(
                    Integer.parseInt(row[0]), -1, -1, -1, slots(row[1]), slots(row[2])), row[3]);
            assertTrue(error.getMessage().contains(row[3]), error.getMessage());
        }
    }

    @Test
    void pageIsClampedToTheExistingPages() {
        CatalogLayout layout = CatalogLayout.resolve(6, -1, -1, -1, List.of(), List.of());
        // Six automatic rows give 45 item slots, so 90 items make 2 pages; page 5 is clamped to
        // the last one, which format shows counted from 1.
        CatalogLayout.Page last = layout.page(5, 90);
        assertEquals("2/2/90", last.format("{page}/{pages}/{total}"));
        assertFalse(last.hasNext());
        // A negative page becomes index 0, and 46 items are one more than a page holds, so a next
        // page exists.
        CatalogLayout.Page first = layout.page(-1, 46);
        assertEquals(0, first.index());
        assertTrue(first.hasNext());
        // Even with no items, one page exists.
        assertEquals("1/1/0", layout.page(3, 0).format("{page}/{pages}/{total}"));
    }
}
