/*
 * Stand-in server: a player's inventory (0-8 hotbar, 9-35 storage, 36-39 armour, 40 off hand).
 * Every change of a slot fires Paper's PlayerInventorySlotChangeEvent while the player is online.
 */
package standin;

import io.papermc.paper.event.player.PlayerInventorySlotChangeEvent;
import java.util.Objects;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
  private final StandInPlayer owner;
  private int held;

  StandInPlayerInventory(StandInPlayer owner) {
    // The holder passed here is null, so getHolder gives null in this stub, unlike Paper, where a
    // player's inventory gives back the player who owns it.
    super(null, 41, "Inventory");
    this.owner = owner;
  }

  private static Object content(ItemStack item) {
    return item == null ? null : item.serialize();
  }

  @Override
  public void setItem(int slot, ItemStack item) {
    ItemStack old = getItem(slot);
    super.setItem(slot, item);
    ItemStack now = getItem(slot);
    if (owner.isOnline() && !Objects.equals(content(old), content(now))) {
      Bukkit.getServer().getPluginManager().callEvent(new PlayerInventorySlotChangeEvent(owner,
          now == null ? new ItemStack(Material.AIR) : now));
    }
  }

  @Override
  public ItemStack getItemInMainHand() {
    ItemStack item = getItem(held);
    return item == null ? new ItemStack(Material.AIR) : item;
  }

  @Override
  public void setItemInMainHand(ItemStack item) {
    setItem(held, item);
  }

  @Override
  public int getHeldItemSlot() {
    return held;
  }

  @Override
  public void setHeldItemSlot(int slot) {
    if (slot < 0 || slot > 8) {
      throw new IllegalArgumentException("Slots range from 0 to 8");
    }
    held = slot;
  }

  /** The first empty hotbar or storage slot, or -1. */
  public int firstEmpty() {
    return firstEmpty(36);
  }
}
