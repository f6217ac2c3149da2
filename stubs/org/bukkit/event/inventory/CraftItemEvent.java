// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** Someone takes a crafted item from the result slot. */
public class CraftItemEvent extends Event {

    private final HumanEntity whoClicked;
    private final ItemStack result;

    public CraftItemEvent(HumanEntity whoClicked, ItemStack result) {
        this.whoClicked = whoClicked;
        this.result = result;
    }

    public HumanEntity getWhoClicked() { return whoClicked; }
    public ItemStack getCurrentItem() { return result; }
}
