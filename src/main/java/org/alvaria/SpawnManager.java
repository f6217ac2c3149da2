/*
 * Sends each joining player to a spawn world chosen in the config, read from
 * alvaria-config.spawn-world.<display name>. When that world exists and the player is not already
 * in it, the player is teleported to its spawn location. The constructor registers the listener
 * and decides once whether the feature is active, depending on whether the spawn-world section is
 * present. Every branch writes a message to the console.
 */
package org.alvaria;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredListener;

public class SpawnManager implements Listener {

    protected AlvaRia alvaria;
    protected boolean active;
    
    protected static final String SPAWN_CONFIG = "spawn-world";
    protected static final String SPAWN_PREFIX = "spawn-world.";
    
    public SpawnManager(AlvaRia mc) {
        alvaria = mc;
        alvaria.getServer().getPluginManager().registerEvents(this, alvaria);
        // Read once, so adding the section later has no effect until a new SpawnManager is built.
        active = alvaria.getConfig(SPAWN_CONFIG) != null;
        if (active)
            info("active");
        else
            info("inactive");
    }

    /**
     * LOWEST priority makes this handler run before other handlers of the join event.
     */
    @EventHandler(priority=EventPriority.LOWEST)
    public void on(PlayerJoinEvent event) {
        if (active) {
            Player player = event.getPlayer();
            // Keyed by display name, which can differ from the account name; for example, the
            // player Steve uses alvaria-config.spawn-world.Steve.
            String worldName = alvaria.getConfig(SPAWN_PREFIX + player.getDisplayName());
            if (worldName == null)
                info("spawn world not specified for " + player.getDisplayName());
            else {
                World world = alvaria.getServer().getWorld(worldName);
                if (world == null) {
                    info("spawn world '" + worldName + "' for " + player.getDisplayName() +
                         " does not exist");
                } else {
                    World currentWorld = player.getLocation().getWorld();
                    // Worlds are compared by UID, not by name.
                    if (currentWorld.getUID().equals(world.getUID())) {
                        info(player.getDisplayName() + " spawning in correct world '" + worldName + "'");
                    } else {
                        info("sending " + player.getDisplayName() + " to '" + worldName + "'");
                        info("loc = " + world.getSpawnLocation());
                        player.teleport(world.getSpawnLocation());
                    }
                }
            }
        }
    }

    /**
     * For debugging: logs the plugin, RegisteredListener class and priority of every listener
     * registered for the event's type.
     */
    protected void showListeners(Event event) {
        info("Listeners for " + event.getEventName());
        RegisteredListener[] handlers = event.getHandlers().getRegisteredListeners();
        for (RegisteredListener handler: handlers)
            info("Listener " + handler.getPlugin() +
                 " / " + handler.getClass() + " / " + handler.getPriority());
    }

    protected void info(String msg) {
        alvaria.info(SpawnManager.class.getSimpleName() + ": " + msg);
    }

}
