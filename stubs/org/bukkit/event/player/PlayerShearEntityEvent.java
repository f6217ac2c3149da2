// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PlayerShearEntityEvent extends PlayerEvent {

    private final Entity sheared;

    public PlayerShearEntityEvent(Player player, Entity sheared) {
        super(player);
        this.sheared = sheared;
    }

    public Entity getEntity() { return sheared; }
}
