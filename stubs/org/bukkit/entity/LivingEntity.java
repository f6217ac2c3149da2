// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {

    private final double health;

    public LivingEntity(EntityType type, Location location, double health) {
        super(type, location);
        this.health = health;
    }

    public double getHealth() { return health; }
}
