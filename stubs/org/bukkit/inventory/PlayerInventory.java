// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/** A player's 36 slots; 0 to 8 are the hot bar. */
public class PlayerInventory extends Inventory {

    private final ItemStack[] contents = new ItemStack[36];

    public PlayerInventory() {
        super(InventoryType.PLAYER);
    }

    /** Null for an empty slot. */
    public ItemStack getItem(int index) { return contents[index]; }

    public void setItem(int index, ItemStack item) { contents[index] = item; }
}
