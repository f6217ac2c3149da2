/*
 * Writes chat messages and command records to mcap_player_chat, one synchronous insert per call on
 * a pooled connection, with no buffering. The constructor registers the listener, so every chat
 * event is written while logging is on. The two logChatEvent overloads differ only in how columns
 * 1 to 7 (time, world and position) are filled. getLastDone reads back a player's newest 'done' or
 * 'reset' row and parses its text as an int.
 */
package org.alvaria.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.alvaria.AlvaRia;

public class ChatLogger extends Logger implements Listener {

    protected static final String CHAT_TABLE = "mcap_player_chat";
    /**
     * Ten placeholders plus the default id give "insert into mcap_player_chat values (default,
     * ?,?,?,?,?,?,?,?,?,?)". The columns are timestamp, full time, time of day, world UID, x, y,
     * z, event type, player UUID and text.
     */
    protected static final int CHAT_TABLE_WIDTH = 10;
    protected static final String CHAT_SQL = insertSQL(CHAT_TABLE, CHAT_TABLE_WIDTH);
    
    protected static final String CHAT = "chat";
    
    public ChatLogger(AlvaRia mc) {
        super(mc);
        alvaria.getServer().getPluginManager().registerEvents(this, alvaria);
    }

    public String getName() { return "ChatLogger"; }

    @EventHandler
    public void on(AsyncPlayerChatEvent event) {
        // AsyncPlayerChatEvent fires off the main server thread, so this database write runs on
        // that thread; getPlayer's Player type selects the world-aware overload.
        logChatEvent(CHAT, event.getPlayer(), event.getMessage());
    }

    public void logChatEvent(String type, OfflinePlayer player, String msg) {
        // Set by Logger.start, so nothing is written before initialiseLoggers has run.
        if (logging) {
            Connection conn = null;
            PreparedStatement insert = null;
            try {
                // The inner finally closes the statement and then the connection; the outer catch
                // covers SQL errors from the write and from closing.
                try {
                    conn = alvaria.getConnection();
                    insert = conn.prepareStatement(CHAT_SQL);
            
                    insert.setTimestamp(1, now());
                    insert.setLong(2, 0);
                    insert.setLong(3, 0);
                    // Without a world, columns 2, 3 and 5 to 7 get zero and the world column gets
                    // the marker "offline".
                    insert.setString(4, "offline");
                    insert.setDouble(5, 0);
                    insert.setDouble(6, 0);
                    insert.setDouble(7, 0);
                    insert.setString(8, type);
                    insert.setString(9, player.getUniqueId().toString());
                    // A null message is written as SQL NULL rather than an empty string.
                    if (msg != null)
                        insert.setString(10, msg);
                    else
                        insert.setNull(10, Types.OTHER);

                    insert.executeUpdate();
                } finally {
                    if (insert != null)
                        insert.close();
                    if (conn != null)
                        conn.close();
                }
            } catch (SQLException e) {
                error("logging chat event " + type + " for player " + display(player));
                e.printStackTrace();
            }
        }
    }

    public void logChatEvent(String type, Player player, String msg) {
        if (logging) {
            World world = player.getWorld();
            // With no world, no row is written and only an error is logged.
            if (world == null) {
                error("no world set for " + display(player) +
                      " during event " + type);
            } else {
                Connection conn = null;
                PreparedStatement insert = null;
                try {
                    try {
                        conn = alvaria.getConnection();
                        insert = conn.prepareStatement(CHAT_SQL);
                
                        setWorld(insert, world);
                        // Column 5 starts the x, y, z block; setWorld has already filled columns 1
                        // to 4.
                        setEntityLocation(insert, 5, player.getLocation());

                        insert.setString(8, type);
                        insert.setString(9, player.getUniqueId().toString());
                        if (msg != null)
                            insert.setString(10, msg);
                        else
                            insert.setNull(10, Types.OTHER);

                        insert.executeUpdate();
                    } finally {
                        if (insert != null)
                            insert.close();
                        if (conn != null)
                            conn.close();
                    }
                } catch (SQLException e) {
                    error("logging chat event " + type + " for player " + display(player));
                    e.printStackTrace();
                }
            }    
        }
    }
    
    public int getLastDone(Player player) {
        World world = player.getWorld();
        int lastDone = -1;
        
        alvaria.info("Retrieving LastDone from player " + display(player));
        if (world == null) {
            error("no world set for " + display(player)  + " during getLastDone function");
        } else {
 
            Connection conn = null;
            Statement select = null;
            
            try {
                try {
                    conn = alvaria.getConnection();
                    select = conn.createStatement();
                    
                    // Rows are sorted by chat_id descending, so the first row is the newest and it
                    // is the only one read. With no rows lastDone stays -1.
                    ResultSet result = select.executeQuery("SELECT text from mcap_player_chat WHERE (event_type = 'done' OR event_type = 'reset') AND player_uid = '"+ player.getUniqueId().toString() +"' ORDER BY chat_id DESC");
                    if (result.next()) {
                        // The text of the newest row must be an integer: a stored "3" gives 3.
                        // Non-numeric or null text raises NumberFormatException, which is caught
                        // below and leaves -1.
                        lastDone = Integer.parseInt(result.getString(1));
                        alvaria.info("Retrieved LastDone = " + lastDone + " from player " + display(player));
                    }
                    
                } finally {
                    if (select != null)
                        select.close();
                    if (conn != null)
                        conn.close();
                }
            } catch (NullPointerException | NumberFormatException e) {
                error("Retrieving lastDone for player " + display(player));
                e.printStackTrace();
            } catch (SQLException e) {
                error("Retrieving lastDone for player " + display(player));
                e.printStackTrace();
            }

        }
        // -1 covers both no matching row and any error caught above.
        if(lastDone == -1)
            alvaria.info("Could not retrieve information from table, might be new player");
        return lastDone;
    }
}
