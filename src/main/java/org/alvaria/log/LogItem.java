/*
 * A snapshot of when and where an event happened: wall-clock time, world full time and time of
 * day, world UID and position, taken in the constructor and written to insert columns 1 to 7
 * later. Subclasses add their own columns from column 8 on.
 */
package org.alvaria.log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.bukkit.Location;
import org.bukkit.World;

public class LogItem {

    protected Timestamp time;
    /**
     * World full time; relTime holds the time of day in ticks.
     */
    protected long absTime;
    protected long relTime;
    protected String worldUID;
    protected double x;
    protected double y;
    protected double z;

    /**
     * With only a world, x, y and z stay at 0.0.
     */
    public LogItem(World world) {
        time = Logger.now();
        absTime = world.getFullTime();
        relTime = world.getTime();
        worldUID = world.getUID().toString();
    }

    public LogItem(World world, Location loc) {
        this(world);
        x = loc.getX();
        y = loc.getY();
        z = loc.getZ();
    }

    public void setValues(PreparedStatement insert) throws SQLException {
        setWorld(insert);
        setLocation(insert);
    }

    protected void setWorld(PreparedStatement insert) throws SQLException {
        insert.setTimestamp(1, time);
        insert.setLong(2, absTime);
        insert.setLong(3, relTime);
        insert.setString(4, worldUID);
    }

    protected void setLocation(PreparedStatement insert) throws SQLException {
        insert.setDouble(5, x);
        insert.setDouble(6, y);
        insert.setDouble(7, z);
    }
}
