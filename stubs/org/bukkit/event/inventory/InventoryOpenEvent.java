// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryOpenEvent extends InventoryEvent {

    public InventoryOpenEvent(HumanEntity player, Inventory inventory) {
        super(player, inventory);
    }
}
