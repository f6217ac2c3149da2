// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {

    private final boolean bedSpawn;

    public PlayerRespawnEvent(Player player, boolean bedSpawn) {
        super(player);
        this.bedSpawn = bedSpawn;
    }

    public boolean isBedSpawn() { return bedSpawn; }
}
