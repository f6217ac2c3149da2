// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

public class EntityBreakDoorEvent extends EntityEvent {

    private final Block door;

    public EntityBreakDoorEvent(LivingEntity entity, Block door) {
        super(entity);
        this.door = door;
    }

    public Block getBlock() { return door; }
}
