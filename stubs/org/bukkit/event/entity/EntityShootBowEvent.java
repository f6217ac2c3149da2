// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class EntityShootBowEvent extends EntityEvent {

    private final float force;

    /** force runs from 0 to 1.0 for a fully drawn bow. */
    public EntityShootBowEvent(LivingEntity shooter, float force) {
        super(shooter);
        this.force = force;
    }

    public float getForce() { return force; }
}
