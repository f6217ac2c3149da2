// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityRegainHealthEvent extends EntityEvent {

    public enum RegainReason { REGEN, SATIATED, EATING, MAGIC }

    /**
     * Bukkit's event is cancellable and has setAmount; this stub's amount is fixed.
     */
    private final double amount;
    private final RegainReason reason;

    public EntityRegainHealthEvent(Entity entity, double amount, RegainReason reason) {
        super(entity);
        this.amount = amount;
        this.reason = reason;
    }

    public double getAmount() { return amount; }
    public RegainReason getRegainReason() { return reason; }
}
