/*
 * WorldLogger keeps the worlds table in step with the server and buffers world events such as
 * spawn changes, portal creation and weather changes for batch insertion. The constructor
 * registers it as a listener. startLog registers every loaded world when logging is on;
 * WorldInitEvent does the same without checking the logging flag. Registering inserts a full row
 * for an unknown world, or refreshes difficulty, pvp and spawn for a known one. Events go through
 * logEvent into worldEventBuffer only while logging, and stopLog flushes that buffer.
 */
package org.alvaria.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.event.world.PortalCreateEvent;
import org.bukkit.event.world.SpawnChangeEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.alvaria.AlvaRia;

public class WorldLogger extends Logger implements Listener {

	protected LogBuffer<WorldLogEvent> worldEventBuffer =
		new LogBuffer<WorldLogEvent>(this, EVENT_SQL, DEFAULT_WRITE_PERIOD);

	protected static final String WORLD_TABLE = "mcap_worlds";
	protected static final int WORLD_TABLE_WIDTH = 13;
	/**
	 * Parameters are the modified timestamp, then difficulty and pvp, then spawn x, y and z at
	 * positions 4 to 6, then the world UID at position 7.
	 */
	protected static final String UPDATE_WORLD =
		"update mcap_worlds set modified=?, difficulty=?, pvp=?, spawn_x=?, spawn_y=?, spawn_z=? where world_uid=?";
	protected static final String SELECT_WORLD =
		"select * from mcap_worlds where world_uid = ?";
	protected static final String EVENT_TABLE = "mcap_world_events";
	protected static final int EVENT_TABLE_WIDTH = 9;
	/**
	 * The nine placeholders match the indices bound in WorldLogEvent.setValues.
	 */
	protected static final String EVENT_SQL =
		insertSQL(EVENT_TABLE, EVENT_TABLE_WIDTH);

	protected static final String NEW_SPAWN = "new_spawn";
	protected static final String FIRE_PORTAL = "fire_portal";
	protected static final String DESTINATION_PORTAL = "dest_portal";
	protected static final String RAIN_START = "rain_start";
	protected static final String RAIN_STOP = "rain_stop";
	protected static final String GROWTH = "growth_";
	protected static final String CHUNK = "chunk";


	public WorldLogger(AlvaRia mc) {
		super(mc);
		// Events reach the handlers as soon as the logger is constructed, even before startLog
		// runs; the event handlers other than WorldInitEvent still check logging through logEvent.
		alvaria.getServer().getPluginManager().registerEvents(this, alvaria);
	}

	public String getName() { return "WorldLogger"; }

	/**
	 * Iterates over current world list and creates up-to-date mcap records.
	 */
	protected void startLog() {
		if (logging) {
			List<World> worlds = alvaria.getServer().getWorlds();
			for (World world : worlds)
				register(world);
		}
	}
	
	/**
	 * Writes new world events to the database.
	 */
	protected void stopLog() {
		worldEventBuffer.writeLog();
	}
		

	/**
	 * Ensures that the world is known in mcap and creates appropriate
	 * records if it isn't.
	 */
	protected void register(World world) {
		Connection conn = null;
		try {
			try {
				conn = alvaria.getConnection();
				// A known world has its name logged and is refreshed by update, which opens a
				// connection of its own.
				if (isKnown(world, conn)) {
					info(display(world));
					update(world);
				}
				else
					insert(world, conn);
			}
			finally {
				// The connection is closed even when the query or insert throws, and the exception
				// is then caught below, so one failing world does not stop startLog from
				// registering the rest.
				if (conn != null) conn.close();
			}
		}
		catch (SQLException ex) {
			error(" registering world " + display(world));
			ex.printStackTrace();
		}
	}

	/**
	 * Checks the world archive for a record for the specified world.
	 */
	protected boolean isKnown(World world, Connection conn) throws SQLException {
		PreparedStatement select = null;
		boolean known = false;
		try {
			select = conn.prepareStatement(SELECT_WORLD);
			select.setString(1, world.getUID().toString());
			ResultSet res = select.executeQuery();
			// Any matching row makes the world known, so duplicate rows give the same answer.
			known = res.next();
		}
		finally {
			// Closing the statement also closes its result set.
			if (select != null) select.close();
		}
		return known;
	}
		
	/**
	 * Creates a new world record with this world's values.
	 */
	protected void insert(World world, Connection conn) throws SQLException {
		PreparedStatement insert = null;
		try {
			insert =
				conn.prepareStatement(insertSQL(WORLD_TABLE, WORLD_TABLE_WIDTH, false));
			insert.setString(1, world.getUID().toString());
			// The same timestamp fills both the created and modified columns, so a new row starts
			// with equal values.
			Timestamp now = now();
			insert.setTimestamp(2, now);
			insert.setTimestamp(3, now);
			insert.setString(4, world.getName());
			insert.setString(5, world.getEnvironment().toString());
			insert.setString(6, world.getWorldType().getName());
			insert.setLong(7, world.getSeed());
			insert.setString(8, world.getDifficulty().toString());
			insert.setBoolean(9, world.getPVP());
			insert.setInt(10, world.getSeaLevel());
			// setBlockLocation fills three consecutive parameters, here 11 to 13, which gives 10
			// scalar columns plus 3 spawn coordinates, matching WORLD_TABLE_WIDTH of 13.
			setBlockLocation(insert, 11, world.getSpawnLocation());
			insert.executeUpdate();
			info("New world " + display(world));
		}
		finally {
			if (insert != null) insert.close();
		}
	}
			
	/**
	 * Refreshes the stored difficulty, pvp and spawn values of a known world.
	 */
	protected void update(World world) {
		Connection conn = null;
		PreparedStatement update = null;
		try {
			try {
				conn = alvaria.getConnection();
				update = conn.prepareStatement(UPDATE_WORLD);
				update.setTimestamp(1, now());
				update.setString(2, world.getDifficulty().toString());
				update.setBoolean(3, world.getPVP());
				// Spawn x, y and z take positions 4, 5 and 6, which is why the UID is bound at 7.
				setBlockLocation(update, 4, world.getSpawnLocation());
				update.setString(7, world.getUID().toString());
				update.executeUpdate();
			}
			finally {
				if (update != null) update.close();
				if (conn != null) conn.close();
			}
		}
		catch (SQLException ex) {
			error(" updating world " + display(world));
			ex.printStackTrace();
		}
	}


	/**
	 * Stores a new record of a change in world state.
	 */
	public void logEvent(
		String type, World world, Location loc, String note) {
		// When logging is off, the event is dropped and not buffered.
		if (logging)
			worldEventBuffer.add(new WorldLogEvent(world, loc, type, note));
	}

	
	/**
	 * Registers the world when it is initialized.
	 */
	@EventHandler
	public void on(WorldInitEvent event) { register(event.getWorld()); }

	@EventHandler
	public void on(SpawnChangeEvent event) {
		World world = event.getWorld();
		// The event is buffered before the stored spawn is refreshed, and both steps are skipped
		// when logging is off.
		logEvent(NEW_SPAWN, world, world.getSpawnLocation(), null);
		if (logging)
			update(world);
	}
	
	/**
	 * Logs the portal location and the number of blocks.
	 */
	@EventHandler
	public void on(PortalCreateEvent event) {
		World world = event.getWorld();

		String event_type;
		// Only a FIRE reason counts as a fire portal; every other reason is recorded as a
		// destination portal.
		if (event.getReason() == PortalCreateEvent.CreateReason.FIRE)
			event_type = FIRE_PORTAL;
		else
			event_type = DESTINATION_PORTAL;

		List<Block> blocks = event.getBlocks();
		// This expects at least one block, since get(0) is read. The first block marks the portal
		// and the note holds the block count as text, so 14 blocks give "14".
		logEvent(event_type, world, blocks.get(0).getLocation(), blocks.size() + "");
	}

	@EventHandler
	public void on(WeatherChangeEvent event) {
		// A true target state means rain is starting.
		String weather = event.toWeatherState() ? RAIN_START : RAIN_STOP;
		World world = event.getWorld();
		// With no location, the record's coordinate columns are stored as SQL NULL.
		logEvent(weather, world, null, null);
	}

	
	/**
	 * A log record for events occurring in the world file.
	 */
	class WorldLogEvent extends LogItem {
		/**
		 * Integer is used rather than int so that a missing location can be held as null.
		 */
		protected Integer bx;
		protected Integer by;
		protected Integer bz;
		protected String eventType;
		protected String note;

		public WorldLogEvent(World world, Location loc, String type, String text) {
			super(world);
			if (loc != null) {
				bx = loc.getBlockX();
				by = loc.getBlockY();
				bz = loc.getBlockZ();
			}
			else {
				bx = null;
				by = null;
				bz = null;
			}
			eventType = type;
			note = text;
		}

		public void setValues(PreparedStatement insert) throws SQLException {
			// The time, absolute time, relative time and world UID come from fields inherited from
			// LogItem.
			insert.setTimestamp(1, time);
			insert.setLong(2, absTime);
			insert.setLong(3, relTime);
			insert.setString(4, worldUID);
			// The coordinates are written all together or all as NULL.
			if (bx != null && by != null && bz != null) {
				insert.setInt(5, bx);
				insert.setInt(6, by);
				insert.setInt(7, bz);
			}
			else {
				insert.setNull(5, Types.INTEGER);
				insert.setNull(6, Types.INTEGER);
				insert.setNull(7, Types.INTEGER);
			}				
			insert.setString(8, eventType);
			// A null note is stored as SQL NULL of VARCHAR type rather than as text.
			if (note != null)
				insert.setString(9, note);
			else
				insert.setNull(9, Types.VARCHAR);
		}
	}
}
