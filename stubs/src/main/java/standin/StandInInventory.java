/*
 * Stand-in server: a plain inventory, such as a menu from Bukkit.createInventory. Stacks go in
 * and come out as copies, as the real server's do, so callers write their changes back.
 */
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
  private final InventoryHolder holder;
  private final String title;
  private final ItemStack[] items;

  public StandInInventory(InventoryHolder holder, int size, String title) {
    this.holder = holder;
    this.title = title;
    this.items = new ItemStack[size];
  }

  static ItemStack copy(ItemStack item) {
    return item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
  }

  public String getTitle() {
    return title;
  }

  @Override
  public int getSize() {
    return items.length;
  }

  @Override
  public ItemStack getItem(int slot) {
    return copy(items[slot]);
  }

  @Override
  public void setItem(int slot, ItemStack item) {
    items[slot] = copy(item);
  }

  @Override
  public ItemStack[] getContents() {
    ItemStack[] contents = new ItemStack[items.length];
    for (int slot = 0; slot < items.length; slot++) {
      contents[slot] = copy(items[slot]);
    }
    return contents;
  }

  @Override
  public InventoryHolder getHolder() {
    return holder;
  }

  /** The first empty slot below the limit, or -1. */
  int firstEmpty(int limit) {
    for (int slot = 0; slot < limit; slot++) {
      if (items[slot] == null) {
        return slot;
      }
    }
    return -1;
  }
}
