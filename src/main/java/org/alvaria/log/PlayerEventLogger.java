/*
 * Records player activity in two tables. Join, quit, kick, respawn, death, teleport, bed, bucket,
 * drop, fish, game mode, shear and inventory events are each turned into a PlayerLogEvent. That
 * event captures the player's world and location and is buffered for the events table. Separately,
 * register keeps one row per player UUID in mcap_players: it inserts the row the first time a
 * player is seen and otherwise refreshes the modified time and bed spawn. register runs on join
 * and for players already online when logging starts. getLastPlayerID reads that registry back by
 * name.
 */
package org.alvaria.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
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
import org.bukkit.plugin.PluginManager;
import org.alvaria.AlvaRia;

/**
 * Logs player events such as joins, quits, deaths, respawns
 * and inventory use, and keeps a record of known players.
 */
public class PlayerEventLogger extends Logger implements Listener {

    /**
     * Rows go to mcap_player_events and are written periodically and on stopLog.
     */
    protected LogBuffer<PlayerLogEvent> eventBuffer;

    protected static final String PLAYER_TABLE = "mcap_players";

    /**
     * The insert in insert() fills parameters 1 to 4 and then the bed spawn from 5, so this width
     * covers the three spawn coordinates as well.
     */
    protected static final int PLAYER_TABLE_WIDTH = 7;

    /**
     * setBlockLocation starting at parameter 2 fills spawn_x, spawn_y and spawn_z, so the player
     * UID lands at parameter 5.
     */
    protected static final String UPDATE_PLAYER =
        "update "+ PLAYER_TABLE + " set modified=?, " +
        "spawn_x=?, spawn_y=?, spawn_z=? " +
        "where player_uid=?";

    protected static final String SELECT_PLAYER =
        "select * from " + PLAYER_TABLE+ " where player_uid = ?";

    protected static final String EVENT_TABLE = "mcap_player_events";

    protected static final int EVENT_TABLE_WIDTH = 10;

    protected static final String EVENT_SQL =
        insertSQL(EVENT_TABLE, EVENT_TABLE_WIDTH);

    protected static final String DEATH = "death";
    protected static final String RESPAWN = "respawn";

    /**
     * Marks players who were already connected when logging began, since no join event fires for
     * them.
     */
    protected static final String PLAYER_ONLINE = "online"; // at startup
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

    protected static final String BED_SPAWN = "bed_spawn";
    protected static final String OTHER_SPAWN = "not_bed_spawn";


    public PlayerEventLogger(AlvaRia mc) {

        super(mc);
        // The buffer is created before the listener is registered, so every handler finds it in
        // place.
        eventBuffer = new LogBuffer<PlayerLogEvent>(this, EVENT_SQL, DEFAULT_WRITE_PERIOD);

        Server server = alvaria.getServer();

        PluginManager pm = server.getPluginManager();
        pm.registerEvents(this, alvaria);
    }

    public String getName() {
        return "PlayerEventLogger";
    }


    protected void startLog() {
        // Does nothing unless logging is on. Each connected player is first stored in the
        // registry, then gets an "online" event row.
        if (logging) {
            Player[] players = alvaria.getServer().getOnlinePlayers();
            for (Player player: players) {
                // Ensure players at time of log start are recorded
                register(player);
                logEvent(PLAYER_ONLINE, player, null);
            }
        }
    }

    public void stopLog() {
        // Flushes rows still waiting in the buffer.
        eventBuffer.writeLog();
    }


    /**
     * Uses one connection for the lookup and the insert. It calls update for known players, and
     * update opens a second connection while this one is still open. SQL errors are printed and
     * swallowed, so callers such as the join handler continue and still log the event.
     */
    protected void register(Player player) {

        Connection conn = null;

        try {

            try {
                conn = alvaria.getConnection();
                if (isKnown(player, conn)) {
                    info(display(player));
                    update(player);
                } else {
                    insert(player, conn);
                }
            } finally {
                if (conn != null) {
                    conn.close();
                }
            }

        } catch (SQLException ex) {
            error(" registering player " + display(player));
            ex.printStackTrace();
        }
    }


    /**
     * Returns true if at least one row has the player's UUID. The result set is closed along with
     * the statement in the finally block.
     */
    protected boolean isKnown(Player player, Connection conn) throws SQLException {

        PreparedStatement select = null;
        boolean known = false;

        try {
           select = conn.prepareStatement(SELECT_PLAYER);
           select.setString(1, player.getUniqueId().toString());
           ResultSet res = select.executeQuery();
           known = res.next();
        } finally {
            if (select != null) {
                select.close();
            }
        }
        return known;
    }


    /**
     * Parameter 1 is the UUID, 2 and 3 both get the same current timestamp, and 4 is the display
     * name. setBlockLocation fills parameters 5 to 7 from the bed spawn. Exceptions go to
     * register, which catches them.
     */
    protected void insert(Player player, Connection conn) throws SQLException {

        PreparedStatement insert = null;

        try {

           String sql = insertSQL(PLAYER_TABLE, PLAYER_TABLE_WIDTH, false);
           insert = conn.prepareStatement(sql);
           insert.setString(1, player.getUniqueId().toString());
           Timestamp now = now();
           insert.setTimestamp(2, now);
           insert.setTimestamp(3, now);
           insert.setString(4, player.getDisplayName());
           setBlockLocation(insert, 5, player.getBedSpawnLocation());

           insert.executeUpdate();

           info("New player " + display(player));

        } finally {
           if (insert != null) {
               insert.close();
           }
        }

    }



    /**
     * Updates the modification time and bed spawn location of a known player.
     */
    protected void update(Player player) {

        Connection conn = null;
        PreparedStatement update = null;
        try {

            try {

                conn = alvaria.getConnection();
                update = conn.prepareStatement(UPDATE_PLAYER);

                update.setTimestamp(1, now());
                setBlockLocation(update, 2, player.getBedSpawnLocation());

                update.setString(5, player.getUniqueId().toString());

                update.executeUpdate();

            } finally {

                if (update != null) {
                    update.close();
                }

                if (conn != null) {
                    conn.close();
                }
            }

        } catch (SQLException ex) {
            error(" updating player " + display(player));
            ex.printStackTrace();
        }
    }


    /**
     * Returns the id of the most recently modified player with the given name.
     */
    public UUID getLastPlayerID(String playerName) {
        // Stays null if there is no match or a SQL error occurs.
        UUID playerID = null;

        Connection conn = null;
        try {

            try {
                conn = alvaria.getConnection();

                PreparedStatement select = null;
                try {

                    select = conn.prepareStatement("SELECT player_uid from " +
                        PLAYER_TABLE + " WHERE player_name = ? ORDER BY modified DESC");
                    select.setString(1, playerName);
                    ResultSet res = select.executeQuery();
                    if (res.next())
                        playerID = UUID.fromString(res.getString(1));
                    if (playerID != null) {
                        alvaria.info("Retrieved playerID = " + playerID);
                    }
                } finally {
                    if (select != null) {
                        select.close();
                    }
                }

            } finally {
                if (conn != null) {
                    conn.close();
                }
            }

        } catch (SQLException ex) {
            error(" getting last player " + playerName);
            ex.printStackTrace();
        }

        // Null when no player has that name or a database error occurred.
        return playerID;
    }



    /**
     * Shorthand with no note, for events whose type alone says enough.
     */
    public void logEvent (String type, PlayerEvent event) {
        logEvent(type, event.getPlayer(), null);
    }

    public void logEvent (String type, PlayerEvent event, String note) {
        logEvent(type, event.getPlayer(), note);
    }

    public void logEvent (String type, Player player, String note) {
        // Events outside logging are dropped silently. An event whose player has no world is
        // reported and dropped instead of buffered.
        if (logging) {
            World world = player.getWorld();
            if (world == null) {
                error("no world set for " + display(player) + " during event " + type);
            } else {
                PlayerLogEvent event = new PlayerLogEvent(player, type, note);
                eventBuffer.add(event);
            }
        }
    }


    @EventHandler(priority = EventPriority.MONITOR)
    public void on (PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Registering before logging means a first-time player has a registry row by the time the
        // join event is written.
        register(player);
        logEvent(PLAYER_JOINED, event, null);
        info(player.getDisplayName() + " joined");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (PlayerQuitEvent event) {
        logEvent(PLAYER_QUIT, event);
        info(event.getPlayer().getDisplayName() + " quit");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (PlayerKickEvent event) {
        logEvent(PLAYER_KICKED, event);
        info(event.getPlayer().getDisplayName() + " kicked");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (PlayerRespawnEvent event) {
        // The note records whether the respawn used a bed: "bed_spawn" or "not_bed_spawn".
        logEvent(RESPAWN, event, (event.isBedSpawn()?BED_SPAWN:OTHER_SPAWN) );
        info(event.getPlayer().getDisplayName() + " respawned");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (PlayerDeathEvent event) {
        // PlayerDeathEvent is an entity event, so the player comes from getEntity rather than
        // through the PlayerEvent overloads.
        Player player = event.getEntity();
        logEvent(DEATH, player, null);
        info (player.getDisplayName() + " died");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (PlayerTeleportEvent event) {
        // The note is the teleport cause name, for example ENDER_PEARL.
        logEvent(TELEPORT, event.getPlayer(), event.getCause().name());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (PlayerBedEnterEvent event) {
        logEvent(ENTER_BED, event);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (PlayerBedLeaveEvent event) {
        logEvent(LEAVE_BED, event);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (PlayerBucketEmptyEvent event) {
        logEvent(EMPTY_BUCKET, event);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (PlayerBucketFillEvent event) {
        logEvent(FILL_BUCKET, event);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (PlayerDropItemEvent event) {
        Item dropped = event.getItemDrop();
        // The note is the UUID of the dropped item entity. That UUID matches the itemUID in
        // PlayerBoxLogger's item frames if the item is later caught in a frame.
        logEvent(DROP_ITEM, event, dropped.getUniqueId().toString());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (PlayerFishEvent event) {
        // The note is the fishing state and the caught entity's type. With nothing caught the type
        // part is the text "null", for example "FISHING null".
        logEvent(FISH, event,
                 event.getState() + " " +
                 (event.getCaught() != null ? event.getCaught().getType() : null));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (PlayerGameModeChangeEvent event) {
        logEvent(CHANGE_MODE, event, event.getNewGameMode().toString());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (PlayerShearEntityEvent event) {
        // The note is the UUID of the sheared entity, not the player.
        logEvent(SHEAR, event, event.getEntity().getUniqueId().toString());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (InventoryOpenEvent event) {
        HumanEntity entity = event.getPlayer();
        // Inventory events report a HumanEntity. Only Player instances are logged because logEvent
        // needs a Player.
        if (entity instanceof Player) {
            Player player = (Player )entity;
            logEvent(OPEN_INV, player, event.getInventory().getType().toString());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (InventoryCloseEvent event) {
        HumanEntity entity = event.getPlayer();
        if (entity instanceof Player) {
            Player player = (Player )entity;
            logEvent(CLOSE_INV, player, event.getInventory().getType().toString());
        }
    }



    /**
     * One player event row. It takes the player's world and location when the event is handled.
     */
    class PlayerLogEvent extends LogItem {

        protected String playerUID;
        protected String type;
        protected String note;

        public PlayerLogEvent (Player player, String eventType, String text) {

            super(player.getWorld(), player.getLocation());
            playerUID = player.getUniqueId().toString();
            type = eventType;
            note = text;
        }


        @Override
        public void setValues(PreparedStatement insert) throws SQLException {
            // Parameters 8 to 10 hold event type, player UID and note, the same order
            // EntityLogEvent uses. A null note is written as SQL NULL.
            super.setValues(insert);
            insert.setString(8, type);
            insert.setString(9, playerUID);
            if (note != null) {
                insert.setString(10, note);
            } else {
                insert.setNull(10, Types.VARCHAR);
            }
        }


    }

}
