// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerBucketFillEvent extends PlayerEvent {

    public PlayerBucketFillEvent(Player player) {
        super(player);
    }
}
