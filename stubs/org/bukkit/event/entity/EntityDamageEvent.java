// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/**
 * Unlike Bukkit's, this event cannot be cancelled or changed.
 */
public class EntityDamageEvent extends EntityEvent {

    public enum DamageCause { ENTITY_ATTACK, PROJECTILE, FALL, FIRE, LAVA, DROWNING, ENTITY_EXPLOSION }

    private final DamageCause cause;
    private final double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        super(entity);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() { return cause; }
    public double getDamage() { return damage; }
}
