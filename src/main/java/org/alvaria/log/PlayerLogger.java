/*
 * Tracks players in three tables: one record per player, periodic frames of position and vital
 * stats, and a stream of discrete events. The periodic base class drives logTick, which walks
 * every world and writes one frame row per player through a shared statement. A nested listener
 * registered in the constructor maps join, quit, death, teleport, bed, bucket, drop, fish, mode,
 * shear and inventory events to logEvent, which writes one row per event with an optional note.
 * Each database call takes and closes its own pooled connection, and frames and events are written
 * only while logging is set.
 */
package org.alvaria.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.alvaria.AlvaRia;

/**
 * Logs players, location, state.
 */
public class PlayerLogger extends PeriodicLogger {
  
  // online players table
  protected static final String PLAYER_TABLE = "mcap_players";
  /**
   * Seven insert parameters: the player id at 1, the same timestamp at 2 and 3, the display name
   * at 4 and the bed spawn coordinates at 5 to 7.
   */
  protected static final int PLAYER_TABLE_WIDTH = 7;
  
  /**
   * Parameters in order: 1 the modified time, 2 to 4 the spawn coordinates, 5 the player id used
   * to find the row.
   */
  protected static final String UPDATE_PLAYER =
      "update " + PLAYER_TABLE + " set modified=?, spawn_x=?, " +
      "spawn_y=?, spawn_z=? where player_uid=?";
  protected static final String SELECT_PLAYER =
      "select * from " + PLAYER_TABLE + " where player_uid = ?";
  
  // player positions and stats table
  protected static final String FRAME_TABLE = "mcap_player_frames";
  /**
   * Twenty-one parameters: logPlayer fills the location from 5, the player id at 8, life stats at
   * 9 to 15, movement state at 16 to 20 and the reason at 21.
   */
  protected static final int FRAME_TABLE_WIDTH = 21;
  
  // player non-positional events table
  protected static final String EVENT_TABLE = "mcap_player_events";
  /**
   * Ten parameters: location from 5, event type at 8, player id at 9 and the optional note at 10.
   */
  protected static final int EVENT_TABLE_WIDTH = 10;
  
  /** Player events. */
  protected static final String DEATH = "death";
  protected static final String RESPAWN = "respawn";
  protected static final String PLAYER_ONLINE = "online";
  protected static final String PLAYER_JOINED = "join";
  protected static final String PLAYER_QUIT = "quit";
  protected static final String PLAYER_KICKED = "kick";
  protected static final String TELEPORT = "teleport";
  protected static final String ENTER_BED = "enter_bed";
  protected static final String LEAVE_BED = "leave_bed";
  protected static final String EMPTY_BUCKET = "empty_bucket";
  protected static final String FILL_BUCKET = "fill_bucket";
  protected static final String DROP_ITEM = "drop_item";
  protected static final String FISH = "fish";
  protected static final String CHANGE_MODE = "change_mode";
  protected static final String SHEAR = "shear";
  protected static final String OPEN_INV = "open_inv";
  protected static final String CLOSE_INV = "close_inv";
  
  public PlayerLogger(AlvaRia mc) {
    // Uses the base class's default period.
    this(mc, DEFAULT_LOG_PERIOD);
  }
  
  public PlayerLogger(AlvaRia mc, int period) {
    super(mc, period);
    
    // register listener
    alvaria.getServer().getPluginManager().registerEvents(
        new PlayerListener(), alvaria);
  }

  @Override
  public String getName() {
    return "PlayerLogger";
  }
  
  /**
   * Updates player records on logger start, including online players.
   */
  @Override
  protected void startLog() {
    if (logging) {
      // Players already online when the logger starts never fire a join event, so each one is
      // registered here and given an online event instead.
      Player[] players = alvaria.getServer().getOnlinePlayers();
      for (Player player : players) {
        register(player);
        // as if they just joined...
        logEvent(PLAYER_ONLINE, player, null);
      }
    }
  }
  
  protected void register(Player player) {
    Connection conn = null;
    try {
      try {
        conn = alvaria.getConnection();
        // The lookup is by UUID, so a player whose display name changed still matches their row; a
        // known row is updated, an unknown player is inserted.
        if (isKnown(player, conn)) {
          // old player who's back
          info(display(player));
          update(player);
        } else
          // new player
          insert(player, conn);
      } finally {
        if (conn != null)
          conn.close();
      }
    } catch (SQLException ex) {
      error(" registering player " + display(player));
      ex.printStackTrace();
    }
  }

  protected boolean isKnown(Player player, Connection conn)
      throws SQLException {
    PreparedStatement select = null;
    boolean known = false;
    try {
      select = conn.prepareStatement(SELECT_PLAYER);
      select.setString(1, player.getUniqueId().toString());
      ResultSet res = select.executeQuery();
      // Known is true when the select returns at least one row; the row's contents are not read.
      known = res.next();
    } finally {
      if (select != null)
        select.close();
    }
    return known;
  } // isKnown

  protected void insert(Player player, Connection conn)
      throws SQLException {
    PreparedStatement insert = null;
    try {
      insert = insertSQL(conn, PLAYER_TABLE, PLAYER_TABLE_WIDTH);
      insert.setString(1, player.getUniqueId().toString());
      // One timestamp goes into both columns, so the two match exactly on a new row.
      Timestamp now = now();
      insert.setTimestamp(2, now);
      insert.setTimestamp(3, now);
      insert.setString(4, player.getDisplayName());
      // inserting with null
      setBlockLocation(insert, 5, player.getBedSpawnLocation());
    
      insert.executeUpdate();
      info("New player " + display(player));
    } finally {
      if (insert != null)
        insert.close();
    }
  } // insert

  protected void update(Player player) {
    Connection conn = null;
    PreparedStatement update = null;
    try {
      try {
        conn = alvaria.getConnection();
        update = conn.prepareStatement(UPDATE_PLAYER);
        update.setTimestamp(1, now());
        // Fills parameters 2 to 4, which puts the player id at 5 as the SQL orders them.
        setBlockLocation(update, 2, player.getBedSpawnLocation());
        update.setString(5, player.getUniqueId().toString());
        update.executeUpdate();
      } finally {
        if (update != null)
          update.close();
        if (conn != null)
          conn.close();
      }
    } catch (SQLException ex) {
      error(" updating player " + display(player));
      ex.printStackTrace();
    }
  }

  @Override
  public void logTick() {
    logPlayers();
  }

  /** Logs all players on all worlds for this server. */
  public void logPlayers() {
    if (logging) {
      List<World> worlds = alvaria.getServer().getWorlds();
      for (World world : worlds)
        logPlayers(world);
    }
  }
  
  /** Logs all players in a particular world. */
  public void logPlayers(World world) {
    logPlayers(world, world.getPlayers());
  }

  protected void logPlayers(World world, Collection<Player> players) {
    // A world with no players is skipped before any connection is taken. With two players in a
    // world, one connection and one statement carry both rows: the world is set once and
    // parameters 5 to 21 are overwritten for each player.
    if (logging & !players.isEmpty()) {
      Connection conn = null;
      PreparedStatement insert = null;
      try {
        try {
          conn = alvaria.getConnection();
          insert = insertSQLAuto(conn, FRAME_TABLE, FRAME_TABLE_WIDTH);
          
          setWorld(insert, world);
          // A SQLException on one player abandons the rest of that world's players for this pass,
          // while other worlds still get their own attempt.
          for (Player p : players)
            logPlayer(p, insert);
        } finally {
          if (insert != null)
            insert.close();
          if (conn != null)
            conn.close();
        }
      } catch (SQLException e) {
        error("logging player frames for world " + world.getUID());
        e.printStackTrace();
      }
    }
  } // logPlayers
  
  protected void logPlayer(Player player, PreparedStatement insert)
    throws SQLException {
    
    setEntityLocation(insert, 5, player.getLocation());
    insert.setString(8,  player.getUniqueId().toString());
    
    // life
    insert.setDouble(9, player.getHealth());
    insert.setInt(10, player.getFoodLevel());
    insert.setFloat(11, player.getSaturation());
    insert.setFloat(12,  player.getExhaustion());
    insert.setInt(13, player.getRemainingAir());
    insert.setInt(14, player.getLevel());
    insert.setFloat(15, player.getExp());

    // state
    insert.setBoolean(16, player.isSneaking());
    insert.setBoolean(17, player.isSprinting());
    insert.setBoolean(18, player.isFlying());
    insert.setBoolean(19, player.isSleeping());
    insert.setBoolean(20, player.isInsideVehicle());
    
    // 'reason'
    insert.setString(21, "");
    
    insert.executeUpdate();
  } // logPlayer
  
  /**
   * These overloads serve listener events that carry their own player.
   */
  public void logEvent(String type, PlayerEvent event) {
    logEvent(type, event.getPlayer(), null);
  }
  
  public void logEvent(String type, PlayerEvent event, String note) {
    logEvent(type, event.getPlayer(), note);
  }

  public void logEvent(String type, Player player, String note) {
    if (logging) {
      World world = player.getWorld();
      // A player with no world has no location to record, so the event is reported and dropped
      // instead of inserted.
      if (world == null)
        error("no world set for " + display(player) + " during event " + type);
      else {
        Connection conn = null;
        PreparedStatement insert = null;
        try {
          try {
            conn = alvaria.getConnection();
            insert = insertSQLAuto(conn, EVENT_TABLE, EVENT_TABLE_WIDTH);
           
            setWorld(insert, world);
            setEntityLocation(insert, 5, player.getLocation());
            insert.setString(8,  type);
            insert.setString(9,  player.getUniqueId().toString());
            // Without a note the column is set to SQL NULL rather than an empty string, unlike the
            // frame reason.
            if (note != null)
              insert.setString(10, note);
            else
              insert.setNull(10,  Types.VARCHAR);
            
            insert.executeUpdate();
          } finally {
            if (insert != null)
              insert.close();
            if (conn != null)
              conn.close();
          }
        } catch (SQLException e) {
          error("logging event " + type + " for player " + display(player));
          e.printStackTrace();
        }
      }
    }
  }
  
  /** Listens for player and inventory events. */
  public class PlayerListener implements Listener {
    
    @EventHandler
    public void on(PlayerJoinEvent event) {
      Player player = event.getPlayer();
      // Register runs first and, unlike logEvent, does not check logging, so the player row is
      // inserted or refreshed on every join.
      register(player);
      logEvent(PLAYER_JOINED, event, null);
      info(player.getDisplayName() + " joined");
    }

    @EventHandler
    public void on(PlayerQuitEvent event) {
      logEvent(PLAYER_QUIT, event);
      info(event.getPlayer().getDisplayName() + " quit");
    }

    @EventHandler
    public void on(PlayerKickEvent event) {
      logEvent(PLAYER_KICKED, event);
      info(event.getPlayer().getDisplayName() + " kicked");
    }

    @EventHandler
    public void on(PlayerRespawnEvent event) {
      logEvent(RESPAWN, event);
      info(event.getPlayer().getDisplayName() + " respawned");
    }
    
    @EventHandler
    public void on(PlayerDeathEvent event) {
      // A death event is not a player event, so its entity is passed in as the player directly.
      Player player = event.getEntity();
      logEvent(DEATH, player, null);
      info(player.getDisplayName() + " died");
    }

    @EventHandler
    public void on(PlayerTeleportEvent event) {
      // The enum name of the teleport cause becomes the note.
      logEvent(TELEPORT, event.getPlayer(), event.getCause().name());
    }
    
    @EventHandler
    public void on(PlayerBedEnterEvent event) {
      logEvent(ENTER_BED, event);
    }
    
    @EventHandler
    public void on(PlayerBedLeaveEvent event) {
      logEvent(LEAVE_BED, event);
    }
    
    // when any bucket is emptied out
    @EventHandler
    public void on(PlayerBucketEmptyEvent event) {
      logEvent(EMPTY_BUCKET, event);
    }
    
    // when any bucket is filled up
    @EventHandler
    public void on(PlayerBucketFillEvent event) {
      logEvent(FILL_BUCKET, event);
    }
    
    @EventHandler
    public void on(PlayerDropItemEvent event) {
      Item dropped = event.getItemDrop();
      // The note is the UUID of the dropped item entity, not its item type.
      logEvent(DROP_ITEM, event, dropped.getUniqueId().toString());
    }
    
    @EventHandler
    public void on(PlayerFishEvent event) {
      // nothing is caught while the line is only cast
      String caught = event.getCaught() != null
          ? " " + event.getCaught().getType() : "";
      // When something is caught, the note is the state followed by a space and the caught
      // entity's type; a plain cast gives only the state.
      logEvent(FISH, event, event.getState() + caught);
    }
    
    @EventHandler
    public void on(PlayerGameModeChangeEvent event) {
      // The note is the name of the new game mode.
      logEvent(CHANGE_MODE, event, event.getNewGameMode().toString());
    }
    
    @EventHandler
    public void on(PlayerShearEntityEvent event) {
      // The note is the UUID of the sheared entity.
      logEvent(SHEAR, event, event.getEntity().getUniqueId().toString());
    }

    @EventHandler
    public void on(InventoryOpenEvent event) {
      HumanEntity entity = event.getPlayer();
      // Inventory events carry a HumanEntity; only players are logged, because logEvent needs a
      // Player.
      if (entity instanceof Player) {
        Player player = (Player) entity;
        logEvent(OPEN_INV, player, event.getInventory().getType().toString());
      }
    }
    
    @EventHandler
    public void on(InventoryCloseEvent event) {
      HumanEntity entity = event.getPlayer();
      if (entity instanceof Player) {
        Player player = (Player) entity;
        logEvent(CLOSE_INV, player, event.getInventory().getType().toString());
      }
    }

  } // PlayerListener
  
  // NB not using: PlayerAnimationEvent, PlayerEggThrowEvent,
  // PlayerChatEvent, PlayerCommandPreprocessEvent,
  // PlayerEditBookEvent, PlayerInteractEvent, and PlayerInteractEntityEvent,
  // PlayerLoginEvent, PlayerMoveEvent, PlayerVelocityEvent

}
