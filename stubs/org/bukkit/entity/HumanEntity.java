// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity {

    private final PlayerInventory inventory = new PlayerInventory();

    public HumanEntity(EntityType type, Location location, double health) {
        super(type, location, health);
    }

    public PlayerInventory getInventory() { return inventory; }
}
