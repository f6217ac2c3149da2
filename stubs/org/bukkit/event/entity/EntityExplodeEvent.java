// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityExplodeEvent extends EntityEvent {

    public EntityExplodeEvent(Entity entity) {
        super(entity);
    }
}
