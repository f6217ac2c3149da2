// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.BrewerInventory;

/** A brewing stand finishes brewing. */
public class BrewEvent extends BlockEvent {

    private final BrewerInventory contents;

    public BrewEvent(Block stand, BrewerInventory contents) {
        super(stand);
        this.contents = contents;
    }

    public BrewerInventory getContents() { return contents; }
}
