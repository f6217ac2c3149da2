// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class HumanEntity extends LivingEntity {

    private ItemStack itemInHand = new ItemStack(Material.AIR, 0);

    public HumanEntity(EntityType type, Location location, double health) {
        super(type, location, health);
    }

    public ItemStack getItemInHand() { return itemInHand; }

    public void setItemInHand(ItemStack item) { itemInHand = item; }
}
