/*
 * Base class for all loggers. It holds the plugin and a logging flag switched by start and stop,
 * which call the startLog and stopLog hooks that subclasses override; subclasses check the flag
 * before writing. Static helpers build insert SQL and fill the standard column blocks: 1 to 4 for
 * time and world, 5 to 7 for position.
 */
package org.alvaria.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.alvaria.AlvaRia;

public abstract class Logger {

    /**
     * False until start, so events before initialiseLoggers are ignored.
     */
    protected boolean logging = false;

    protected AlvaRia alvaria;

    /**
     * The first column after the seven shared time, world and position columns.
     */
    protected static final int START_COLUMN = 8;
    /**
     * In server ticks.
     */
    public static final int DEFAULT_WRITE_PERIOD = 100;

    public Logger(AlvaRia mc) {
        alvaria = mc;
    }

    public AlvaRia getPlugin() { return alvaria; }

    public void start() {
        // Repeated start is a no-op; the flag is set before startLog runs.
        if (logging == false) {
            String logger = getClass().getSimpleName();
            info("starting " + logger);
            logging = true;
            startLog();
        }
    }

    protected void startLog() {
        // template method
    }

    public void stop() {
        if (logging) {
            String logger = getClass().getSimpleName();
            // The hook runs while logging is still true, then the flag is cleared.
            stopLog();
            logging = false;
            info("stopped " + logger);
        }
    }

    protected void stopLog() {
        // template method
    }

    public void info(String msg) {
        alvaria.info(getName() + ": " + msg);
    }

    public void error(String msg) {
        // Errors go to the same info console level, marked by " ERROR: ".
        alvaria.info(getName() + " ERROR: " + msg);
    }

    public static String display(World world) {
        return "'" + world.getName() + "' (" + world.getUID() + ")";
    }

    public static String display(Player player) {
        return "'" + player.getDisplayName() + "' (" + player.getUniqueId() + ")";
    }
    
    public static String display(OfflinePlayer player) {
        return "'" + player.getName() + "' (" + player.getUniqueId() + ")";
    }

    public abstract String getName();

    protected static String insertSQL(String name, int width, boolean idColumn) {
        // insertSQL("t", 3, true) gives "insert into t values (default, ?,?,?)"; with false the
        // "default, " part is left out.
        return "insert into " + name + " values (" +
            ((idColumn) ? "default, " : "") + qmarks(width) + ")";
    }

    protected static String insertSQL(String name, int width) {
        return insertSQL(name, width, true);
    }

    /**
     * The statement prepared from insertSQL(name, width), with the default id column.
     */
    protected static PreparedStatement insertSQLAuto(Connection conn, String name, int width)
                throws SQLException {
        return conn.prepareStatement(insertSQL(name, width));
    }

    /**
     * The statement prepared from insertSQL(name, width, false), for a table with no id column.
     */
    protected static PreparedStatement insertSQL(Connection conn, String name, int width)
                throws SQLException {
        return conn.prepareStatement(insertSQL(name, width, false));
    }

    public static Timestamp now() {
        Date now = new Date();
        return new Timestamp(now.getTime());
    }

    public static String qmarks(int n) {
        String str = "";
        // qmarks(3) gives "?,?,?" and qmarks(0) gives an empty string.
        for (int i = 0; i < n; ++i) {
            if (i > 0)
                str += ",";
            str += "?";
        }
        return str;
    }

    public static void setWorld(PreparedStatement stat, World world)
                throws SQLException {
        // Uses the time of the call, unlike LogItem, which keeps the time of its construction.
        stat.setTimestamp(1, now());
        stat.setLong(2, world.getFullTime());
        stat.setLong(3, world.getTime());
        stat.setString(4, world.getUID().toString());
    }

    public static void setBlockLocation(PreparedStatement stat, int n, Location loc)
                throws SQLException {
        // A null location writes SQL NULL into all three integer columns.
        if (loc != null) {
            stat.setInt(n, loc.getBlockX());
            stat.setInt(n+1, loc.getBlockY());
            stat.setInt(n+2, loc.getBlockZ());
        } else {
            stat.setNull(n, Types.INTEGER);
            stat.setNull(n+1, Types.INTEGER);
            stat.setNull(n+2, Types.INTEGER);
        }
    }

    /**
     * Fills the item's type name at column n and its amount at n+1.
     */
    public static void setItem(PreparedStatement stat, int n, ItemStack items)
                throws SQLException {
        stat.setString(n, items.getType().name());
        stat.setInt(n+1, items.getAmount());
    }

    /**
     * The item in the slot the player switches to. The event comes before the switch, so the hand
     * still holds the old slot's item. An empty slot gives null, returned as air, as an empty hand
     * is.
     */
    public static ItemStack newItemHeld(PlayerItemHeldEvent event) {
        ItemStack held = event.getPlayer().getInventory().getItem(event.getNewSlot());
        return (held != null) ? held : new ItemStack(Material.AIR, 0);
    }

    public static void setEntityLocation(PreparedStatement stat, int n, Location loc) 
                throws SQLException {
        // Same as setBlockLocation but with exact double coordinates; a null location gives three
        // DOUBLE NULLs.
        if (loc != null) {
            stat.setDouble(n, loc.getX());
            stat.setDouble(n+1, loc.getY());
            stat.setDouble(n+2, loc.getZ());
        } else {
            stat.setNull(n, Types.DOUBLE);
            stat.setNull(n+1, Types.DOUBLE);
            stat.setNull(n+2, Types.DOUBLE);
        }
    }
}
