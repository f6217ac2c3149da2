package org.alvaria;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs the plug-in as the server does: created from plugin.yml's main and enabled on the stand-in
 * server with two worlds, a normal one and a nether, writing to the MariaDB that the README's setup
 * started. Rows are read back with plain JDBC.
 */
public abstract class PluginTest {

    protected static final File CONFIG = new File(AlvaRia.CONFIG);

    protected Server server;
    protected World world;
    protected World nether;
    protected AlvaRia plugin;

    @BeforeEach
    void createServer() {
        server = new Server();
        world = server.createWorld(newName("world"), World.Environment.NORMAL);
        nether = server.createWorld(newName("world_nether"), World.Environment.NETHER);
        CONFIG.delete();
    }

    @AfterEach
    void disableIfEnabled() {
        if (plugin != null)
            disable();
    }

    /**
     * Enables the plug-in with these lines under alvaria-config in config.yml; the database keys
     * are the defaults, which AlvaRia adds. With no lines, config.yml is left as it is.
     */
    protected AlvaRia enable(String... configLines) throws Exception {
        if (configLines.length > 0)
            writeConfig("alvaria-config:\n  " + String.join("\n  ", configLines) + "\n");
        plugin = (AlvaRia) server.loadPlugin();
        plugin.onEnable();
        return plugin;
    }

    protected static void writeConfig(String yaml) throws IOException {
        CONFIG.getParentFile().mkdirs();
        Files.writeString(CONFIG.toPath(), yaml);
    }

    /** Disables the plug-in as the server does, which flushes the loggers' buffers. */
    protected void disable() {
        server.disablePlugin(plugin);
        plugin = null;
    }

    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++)
            server.tick();
    }

    protected void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    /** A name that no earlier run has used, since the database outlives the tests. */
    protected static String newName(String name) {
        return name + UUID.randomUUID().toString().substring(0, 8);
    }

    /** The player joins at the spawn of the normal world, (0, 64, 0). */
    protected Player join(String name) {
        return server.join(name, world.getSpawnLocation());
    }

    protected static boolean shown(Player player, String text) {
        return player.getMessages().stream().anyMatch(message -> message.contains(text));
    }

    /** Each row's columns joined by "|", SQL NULL as "null". */
    protected static List<String> rows(String sql, Object... params) throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://localhost/alvaria", "alvaria", "");
             PreparedStatement select = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                select.setString(i + 1, params[i].toString());
            ResultSet result = select.executeQuery();
            List<String> rows = new ArrayList<String>();
            while (result.next()) {
                StringJoiner row = new StringJoiner("|");
                for (int c = 1; c <= result.getMetaData().getColumnCount(); c++)
                    row.add(String.valueOf(result.getString(c)));
                rows.add(row.toString());
            }
            return rows;
        }
    }
}
