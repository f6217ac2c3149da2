// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.weather;

import org.bukkit.World;
import org.bukkit.event.world.WorldEvent;

public class WeatherChangeEvent extends WorldEvent {

    private final boolean raining;

    public WeatherChangeEvent(World world, boolean raining) {
        super(world);
        this.raining = raining;
    }

    /** True when rain starts, false when it stops. */
    public boolean toWeatherState() { return raining; }
}
