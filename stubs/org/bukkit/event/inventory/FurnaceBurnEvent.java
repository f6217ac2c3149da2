// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.ItemStack;

/** A furnace burns a piece of fuel. */
public class FurnaceBurnEvent extends BlockEvent {

    private final ItemStack fuel;

    public FurnaceBurnEvent(Block furnace, ItemStack fuel) {
        super(furnace);
        this.fuel = fuel;
    }

    public ItemStack getFuel() { return fuel; }
}
