// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** The player switches to another slot of the hot bar. */
public class PlayerItemHeldEvent extends PlayerEvent {

    public PlayerItemHeldEvent(Player player) {
        super(player);
    }
}
