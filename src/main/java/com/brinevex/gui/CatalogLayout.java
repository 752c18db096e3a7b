/*
 * Works out where a catalog menu of 2 to 6 rows puts tracked items, its info, next and previous
 * buttons, and filler, then turns a requested page into a clamped page. resolve reserves slots in
 * a fixed order in one shared array of labels: decorations, then item slots, then buttons given in
 * the configuration, then buttons placed automatically. Whatever is still unlabelled at the end
 * becomes filler. page and Page turn an item count into the page index, the page count and the
 * placeholder text that the menu shows.
 */
package com.brinevex.gui;

import java.util.ArrayList;
import java.util.List;

/** Resolved browsable item slots plus the slots reserved for controls. */
public record CatalogLayout(
        int info, int next, int previous,
        List<Integer> itemSlots, List<Integer> fillerSlots) {

    /**
     * List.copyOf makes both lists immutable, so later changes to the caller's lists cannot alter
     * the layout, and it rejects null elements.
     */
    public CatalogLayout {
        itemSlots = List.copyOf(itemSlots);
        fillerSlots = List.copyOf(fillerSlots);
    }

    public static CatalogLayout resolve(int rows, int info, int next, int previous,
                                        List<Integer> itemSlots, List<Integer> decorationSlots) {
        if (rows < 2 || rows > 6) {
            throw new IllegalArgumentException("Choose between 2 and 6 catalog rows.");
        }
        // The last row is kept out of the automatic item slots so the buttons have room; with 6
        // rows pageEnd is 45, leaving slots 45-53 for controls and filler.
        int pageEnd = (rows - 1) * 9;
        String[] used = new String[rows * 9];
        for (int slot : decorationSlots) {
            reserve(used, slot, "a decoration");
        }

        // When item slots are listed, control placement becomes strict; when none are listed,
        // every slot above the last row not taken by a decoration becomes an item slot.
        boolean explicitItems = !itemSlots.isEmpty();
        if (!explicitItems) {
            itemSlots = new ArrayList<>();
            for (int slot = 0; slot < pageEnd; slot++) {
                if (used[slot] == null) {
                    itemSlots.add(slot);
                }
            }
        }
        if (itemSlots.isEmpty()) {
            throw new IllegalArgumentException("Leave at least one slot available for tracked items.");
        }
        // Reserving the item slots makes duplicate or out-of-range listed slots fail; automatic
        // ones are free already, so they always pass.
        for (int slot : itemSlots) {
            reserve(used, slot, "a tracked item");
        }

        info = control(used, info, "the info button", explicitItems);
        next = control(used, next, "the next button", explicitItems);
        previous = control(used, previous, "the previous button", explicitItems);

        // An unplaced info button starts in the middle column of the last row, slot 49 for 6 rows;
        // next and previous then look right and left of it in that row, wrapping across columns.
        if (info == -1) info = available(used, pageEnd, 4);
        int controlRow = info - info % 9;
        if (next == -1) next = available(used, controlRow, info % 9 + 1);
        if (previous == -1) previous = available(used, controlRow, info % 9 - 1);

        List<Integer> filler = new ArrayList<>();
        for (int slot = 0; slot < used.length; slot++) {
            if (used[slot] == null) {
                filler.add(slot);
            }
        }
        return new CatalogLayout(info, next, previous, itemSlots, filler);
    }

    private static void reserve(String[] used, int slot, String purpose) {
        if (slot < 0 || slot >= used.length) {
            throw new IllegalArgumentException("Slot " + slot + " for " + purpose
                    + " is outside the catalog (0-" + (used.length - 1) + ").");
        }
        if (used[slot] != null) {
            throw new IllegalArgumentException("Cannot place " + purpose + " in slot " + slot
                    + " because it is already used by " + used[slot] + ".");
        }
        used[slot] = purpose;
    }

    /**
     * Returns the reserved slot or -1, which means the button is placed automatically later; an
     * input of -1 also means automatic placement.
     */
    private static int control(String[] used, int slot, String purpose, boolean explicitItems) {
        if (slot == -1) {
            return -1;
        }
        if (explicitItems) {
            reserve(used, slot, purpose);
            return slot;
        }
        // Without explicit item slots, an out-of-range or taken control slot falls back to automatic placement.
        if (slot < 0 || slot >= used.length || used[slot] != null) {
            return -1;
        }
        reserve(used, slot, purpose);
        return slot;
    }

    /**
     * Scans whole rows from startSlot, which must be a row start, and wraps to row 0 after the
     * last row; inside a row, floorMod wraps the columns, so column -1 starts at 8. The chosen
     * slot is marked so later buttons skip it.
     */
    private static int available(String[] used, int startSlot, int column) {
        for (int rowOffset = 0; rowOffset < used.length; rowOffset += 9) {
            int rowStart = (startSlot + rowOffset) % used.length;
            for (int i = 0; i < 9; i++) {
                int slot = rowStart + Math.floorMod(column + i, 9);
                if (used[slot] == null) {
                    used[slot] = "a button";
                    return slot;
                }
            }
        }
        throw new IllegalArgumentException("Leave three slots available for the info and page buttons.");
    }

    public int capacity() {
        return itemSlots.size();
    }

    /**
     * Example: capacity 45 and 90 items give highest = 89 / 45 = 1, so 2 pages, and a request for
     * page 5 becomes index 1; 0 items still give one empty page. resolve makes sure capacity is at
     * least 1.
     */
    Page page(int requested, int totalItems) {
        int highest = Math.max(0, totalItems - 1) / capacity();
        return new Page(Math.clamp(requested, 0, highest), highest + 1, totalItems);
    }

    record Page(int index, int pages, int total) {

        boolean hasNext() {
            return index + 1 < pages;
        }

        String format(String text) {
            return text
                    .replace("{page}", Integer.toString(index + 1))
                    .replace("{pages}", Integer.toString(pages))
                    .replace("{total}", Integer.toString(total));
        }
    }
}
