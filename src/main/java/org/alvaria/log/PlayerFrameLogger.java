package org.alvaria.log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.alvaria.AlvaRia;

public class PlayerFrameLogger extends PeriodicLogger {

	/**
	 * The buffer is built with FRAME_SQL even though that constant is declared below. This works
	 * because static fields are set when the class loads, before any instance field.
	 */
	protected LogBuffer<PlayerLogFrame> frameBuffer =
		new LogBuffer<PlayerLogFrame>(this, FRAME_SQL, DEFAULT_WRITE_PERIOD);
	protected static final String FRAME_TABLE = "mcap_player_frames";
	/**
	 * This must equal the highest parameter index bound in PlayerLogFrame.setValues (21). Change
	 * it together with those indexes.
	 */
	protected static final int FRAME_TABLE_WIDTH = 21;
	protected static final String FRAME_SQL =
		insertSQL(FRAME_TABLE, FRAME_TABLE_WIDTH);
	
	public PlayerFrameLogger(AlvaRia mc, int p) {
		super(mc, p);
	}
	
	public String getName() { return "PlayerFrameLogger"; }

	/**
	 * Writes the current buffer contents to the database.
	 */
	public void stopLog() {
		frameBuffer.writeLog();
	}
	
	/**
	 * Buffers a log record for each online player in each world.
	 */
	public void logTick() {
		logPlayers();
	}


	/**
	 * Cycles through all worlds and the online players in those worlds,
	 * adding a player frame record for each one to the frame buffer.
	 */
	public void logPlayers() {
		// While logging is off, nothing is buffered and worlds are not even listed.
		if (logging) {
			List<World> worlds = alvaria.getServer().getWorlds();
			for (World world : worlds)
				logPlayers(world, world.getPlayers());
		}
	}

	/**
	 * For a specific world and a list of online players, buffers
	 * a frame record for each player.
	 * @param players
	 * Collection of player objects from a world.
	 */
	protected void logPlayers(World world, Collection<Player> players) {
		// An empty collection adds no records.
		for (Player player : players)
			frameBuffer.add(new PlayerLogFrame(player));
	}
	
	/**
	 * A log record for a player's current state.
	 */
	class PlayerLogFrame extends LogItem {
		protected String playerUID;
		protected double health;
		protected int food;
		protected float saturation;
		protected float exhaustion;
		protected int air;
		protected int level;
		protected float exp;
		protected boolean sneak;
		protected boolean sprint;
		protected boolean fly;
		protected boolean sleep;
		protected boolean vehicle;

		/**
		 * Every value is copied when the frame is built, so later changes to the player do not
		 * alter a buffered record.
		 */
		public PlayerLogFrame(Player player) {
			super(player.getWorld(), player.getLocation());
			playerUID = player.getUniqueId().toString();
			health = player.getHealth();
			food = player.getFoodLevel();
			saturation = player.getSaturation();
			exhaustion = player.getExhaustion();
			air = player.getRemainingAir();
			level = player.getLevel();
			exp = player.getExp();
			sneak = player.isSneaking();
			sprint = player.isSprinting();
			fly = player.isFlying();
			sleep = player.isSleeping();
			vehicle = player.isInsideVehicle();
		}
			
		/**
		 * The inherited setValues binds parameters 1 to 7, so this frame starts at 8.
		 */
		public void setValues(PreparedStatement insert) throws SQLException {
			super.setValues(insert);
			insert.setString(8, playerUID);
			insert.setDouble(9, health);
			insert.setInt(10, food);
			insert.setFloat(11, saturation);
			insert.setFloat(12, exhaustion);
			insert.setInt(13, air);
			insert.setInt(14, level);
			insert.setFloat(15, exp);
			insert.setBoolean(16, sneak);
			insert.setBoolean(17, sprint);
			insert.setBoolean(18, fly);	
			insert.setBoolean(19, sleep);
			insert.setBoolean(20, vehicle);
			// The last column is always bound to an empty string so that all 21 placeholders are
			// filled.
			insert.setString(21, "");
		}
	}
}
