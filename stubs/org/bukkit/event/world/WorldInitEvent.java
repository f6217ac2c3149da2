// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.world;

import org.bukkit.World;

public class WorldInitEvent extends WorldEvent {

    public WorldInitEvent(World world) {
        super(world);
    }
}
