// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/** A brewing stand's inventory, holding the ingredient being brewed. */
public class BrewerInventory extends Inventory {

    private final ItemStack ingredient;

    public BrewerInventory(ItemStack ingredient) {
        super(InventoryType.BREWING);
        this.ingredient = ingredient;
    }

    public ItemStack getIngredient() { return ingredient; }
}
