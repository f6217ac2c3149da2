/*
 * Checks the world table and world events. Each world is written to mcap_worlds with its name,
 * environment and spawn when the plug-in enables or when a world is created later, and again when
 * its spawn changes. Spawn, portal and weather events get rows in mcap_world_events, and the
 * weather row has no position. The second test shows that a later start updates a world row that
 * already exists.
 */
package org.alvaria.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.alvaria.PluginTest;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.event.world.PortalCreateEvent;
import org.bukkit.event.world.SpawnChangeEvent;
import org.junit.jupiter.api.Test;

class WorldLoggerTest extends PluginTest {

    private static final String WORLD =
        "select world_name, environment, spawn_x, spawn_y, spawn_z from mcap_worlds where world_uid = ?";
    private static final String EVENTS =
        "select event_type, x, y, z, note from mcap_world_events where world_uid = ? order by event_id";

    @Test
    void worldsAndTheirSpawnPortalAndWeatherEventsAreLogged() throws Exception {
        enable();
        assertEquals(List.of(world.getName() + "|NORMAL|0|64|0"), rows(WORLD, world.getUID()));
        World end = server.createWorld(newName("world_the_end"), World.Environment.THE_END);
        assertEquals(List.of(end.getName() + "|THE_END|0|64|0"), rows(WORLD, end.getUID()));

        // The spawn row is already updated when the next assertion reads it, before any disable.
        world.setSpawnLocation(10, 65, -3);
        call(new SpawnChangeEvent(world));
        assertEquals(List.of(world.getName() + "|NORMAL|10|65|-3"), rows(WORLD, world.getUID()));
        List<Block> portal = new ArrayList<Block>();
        for (int y = 64; y < 74; y++)
            portal.add(new Block(new Location(nether, 20, y, 20), Material.STONE));
        // The portal row has the position 20, 64, 20 of the lowest block, and its note 10 matches
        // the number of blocks, y 64 through 73.
        call(new PortalCreateEvent(portal, nether, PortalCreateEvent.CreateReason.FIRE));
        call(new WeatherChangeEvent(world, true));
        disable();

        assertEquals(List.of("new_spawn|10|65|-3|null", "rain_start|null|null|null|null"), rows(EVENTS, world.getUID()));
        assertEquals(List.of("fire_portal|20|64|20|10"), rows(EVENTS, nether.getUID()));
    }

    @Test
    void aKnownWorldIsUpdatedOnTheNextStart() throws Exception {
        enable();
        disable();
        server = new Server();
        // A new server with a world of the same name and a moved spawn; the query still uses the
        // first world's uid and finds 7, 70, 7 in that row.
        server.createWorld(world.getName(), World.Environment.NORMAL).setSpawnLocation(7, 70, 7);
        enable();
        assertEquals(List.of(world.getName() + "|NORMAL|7|70|7"), rows(WORLD, world.getUID()));
    }
}
