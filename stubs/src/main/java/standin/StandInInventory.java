// Minecraft server stand-in (see README): a chest, an ender chest or a player's inventory, whose
// slots 0 to 35 are storage, 0 the main hand and 39 the helmet.
package standin;

import java.util.*;

import org.bukkit.Material;
import org.bukkit.inventory.*;

public final class StandInInventory implements PlayerInventory {
    final ItemStack[] slots;
    final String title;
    private final int storage;

    public StandInInventory(int size, int storage, String title) {
        this.slots = new ItemStack[size];
        this.storage = storage;
        this.title = title;
    }

    /** Fills partial stacks of the item first, then empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int amount = items[n].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < storage && amount > 0; i++) {
                    if (pass == 0 ? items[n].isSimilar(slots[i]) : slots[i] == null) {
                        slots[i] = pass == 0 ? slots[i] : new ItemStack(items[n].getType(), 0);
                        int moved = Math.min(amount, items[n].getMaxStackSize() - slots[i].getAmount());
                        slots[i].setAmount(slots[i].getAmount() + moved);
                        amount -= moved;
                    }
                }
            }
            if (amount > 0) {
                left.put(n, new ItemStack(items[n].getType(), amount));
            }
        }
        return left;
    }

    public ItemStack[] getContents() { return slots.clone(); }
    public ItemStack[] getStorageContents() { return Arrays.copyOf(slots, storage); }
    /**
     * Bukkit accepts a shorter array and empties the remaining slots; here the array needs at
     * least storage entries.
     */
    public void setStorageContents(ItemStack[] items) { System.arraycopy(items, 0, slots, 0, storage); }
    public boolean isEmpty() { return items().isEmpty(); }
    public void clear() { Arrays.fill(slots, null); }
    /**
     * The main hand is always slot 0 here; Bukkit uses whichever hotbar slot is held.
     */
    public ItemStack getItemInMainHand() { return slots[0] != null ? slots[0] : new ItemStack(Material.AIR, 0); }
    public void setItemInMainHand(ItemStack item) { slots[0] = item; }
    public ItemStack getHelmet() { return slots[39]; }
    public void setHelmet(ItemStack helmet) { slots[39] = helmet; }
    List<ItemStack> items() {
        return Arrays.stream(slots, 0, storage).filter(i -> i != null && i.getAmount() > 0).toList();
    }
}
