// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.world;

import org.bukkit.World;

/** The world's spawn location has changed; the world holds the new one. */
public class SpawnChangeEvent extends WorldEvent {

    public SpawnChangeEvent(World world) {
        super(world);
    }
}
