// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The server around the plug-in: its worlds and players, the plug-in manager that passes events,
 * the scheduler and the commands that plugin.yml declares. Time passes only through tick().
 */
public class Server {

    private final List<World> worlds = new ArrayList<World>();
    /** Every player who has joined, by name, so a name keeps its UUID. */
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final Set<Player> online = new LinkedHashSet<Player>();
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public List<World> getWorlds() { return worlds; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public Player[] getOnlinePlayers() { return online.toArray(new Player[0]); }

    /** Null for a world of another name. */
    public World getWorld(String name) {
        for (World world : worlds)
            if (world.getName().equals(name))
                return world;
        return null;
    }

    /** An online player of exactly this name, or null. */
    public Player getPlayerExact(String name) {
        Player player = players.get(name);
        return online.contains(player) ? player : null;
    }

    /** A player of this run, online or not; for any other UUID an offline player with no name. */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player player : players.values())
            if (player.getUniqueId().equals(id))
                return player;
        return new OfflinePlayer() {
            public String getName() { return null; }
            public UUID getUniqueId() { return id; }
        };
    }

    /** Loads a new world; plug-ins already listening hear of it through WorldInitEvent. */
    public World createWorld(String name, World.Environment environment) {
        World world = new World(name, environment);
        worlds.add(world);
        pluginManager.callEvent(new WorldInitEvent(world));
        return world;
    }

    /**
     * Creates the class that plugin.yml on the class path names as main and hands it this server
     * and the commands plugin.yml declares. The caller enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null)
                throw new IOException("no plugin.yml on the class path");
            description = new Yaml().load(in);
        }
        Map<String, PluginCommand> declared = new HashMap<String, PluginCommand>();
        Map<String, Map<String, String>> entries =
            (Map<String, Map<String, String>>) description.getOrDefault("commands", new HashMap<>());
        for (Map.Entry<String, Map<String, String>> entry : entries.entrySet())
            declared.put(entry.getKey(), new PluginCommand(entry.getKey(), entry.getValue().get("usage")));
        commands.putAll(declared);
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
            .getDeclaredConstructor().newInstance();
        plugin.initialize(this, (String) description.get("name"), declared);
        return plugin;
    }

    /** Calls onDisable, then stops the plug-in's tasks and listeners. */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
    }

    /** The player of that name, new or returning, joins at that location. */
    public Player join(String name, Location location) {
        Player player = players.get(name);
        if (player == null) {
            player = new Player(name);
            players.put(name, player);
        }
        player.teleport(location);
        online.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player);
        player.remove();
    }

    /** Text that starts with "/" is the player's command, as in the game; other text is chat. */
    public void chat(Player player, String text) {
        if (text.startsWith("/"))
            dispatchCommand(player, text.substring(1));
        else
            pluginManager.callEvent(new AsyncPlayerChatEvent(player, text));
    }

    /**
     * Runs a command line for the sender. An unknown command is reported; when the command's
     * executor refuses it, its usage is shown.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        boolean done = command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        if (!done)
            sender.sendMessage("Usage: " + command.getUsage().replace("<command>", words[0]));
        return done;
    }

    /** One tick: every world's clock moves on, then the tasks that are due run. */
    public void tick() {
        for (World world : worlds)
            world.tick();
        scheduler.tick();
    }
}
