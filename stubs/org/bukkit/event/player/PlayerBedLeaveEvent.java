// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerBedLeaveEvent extends PlayerEvent {

    public PlayerBedLeaveEvent(Player player) {
        super(player);
    }
}
