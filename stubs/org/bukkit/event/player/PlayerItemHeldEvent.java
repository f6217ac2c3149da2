// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** The player switches to another slot of the hot bar; it comes before the switch. */
public class PlayerItemHeldEvent extends PlayerEvent {

    private final int current;

    public PlayerItemHeldEvent(Player player, int current) {
        super(player);
        this.current = current;
    }

    public int getNewSlot() { return current; }
}
