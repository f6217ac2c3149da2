// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.plugin.java;

import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

/** A plug-in's main class, which the server creates from plugin.yml and then initialises. */
public abstract class JavaPlugin {

    private Server server;
    private String name;
    private Logger logger;
    private Map<String, PluginCommand> commands;

    /** Called by the server before onEnable, with the commands that plugin.yml declares. */
    public final void initialize(Server server, String name, Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.commands = commands;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }

    /** Null for a command that plugin.yml does not declare. */
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String toString() {
        return name;
    }
}
