/*
 * Checks the spawn-world map under alvaria-config. A joining player whose name is a key is moved
 * to that world's spawn, unless the player is already in that world or the named world does not
 * exist.
 */
package org.alvaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class SpawnManagerTest extends PluginTest {

    @Test
    void joiningPlayerIsSentToTheConfiguredWorld() throws Exception {
        String name = newName("Steve");
        enable("spawn-world: {" + name + ": " + nether.getName() + "}");
        Player steve = join(name);
        assertSame(nether, steve.getWorld());
        assertEquals(nether.getSpawnLocation(), steve.getLocation());
    }

    @Test
    void playerAlreadyThereOrWithAMissingWorldIsNotMoved() throws Exception {
        String there = newName("Alex");
        String lost = newName("Bob");
        // No world named atlantis is created on this server, so the second entry names a missing
        // world.
        enable("spawn-world: {" + there + ": " + nether.getName() + ", " + lost + ": atlantis}");

        Location inNether = new Location(nether, 5, 70, 5);
        // assertSame shows that the very Location given to join is kept, not just an equal one.
        assertSame(inNether, server.join(there, inNether).getLocation());
        assertSame(world.getSpawnLocation(), join(lost).getLocation());
    }
}
