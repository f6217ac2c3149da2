/*
 * Records inventory activity as rows in the item event table. A nested listener is registered with
 * the server's plugin manager when the logger is built, and it turns held-item, craft, furnace
 * fuel, smelt and brew events into calls to logEvent. Each call takes a fresh pooled connection
 * from the plugin and fills one insert with world, location, event type, optional player id and
 * item. It then runs the insert and closes both statement and connection. Rows are written only
 * while the inherited logging flag is set, and SQL failures are reported through error without
 * reaching the event.
 */
package org.alvaria.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.alvaria.AlvaRia;

public class ItemLogger extends Logger {
  
  // inventory related events
  
  protected static final String ITEM_EVENT_TABLE = "mcap_item_events";
  /**
   * Parameter count passed to insertSQLAuto; logEvent fills the location from parameter 5, the
   * event type at 8, the player id at 9 and the item from 10.
   */
  protected static final int ITEM_EVENT_TABLE_WIDTH = 11;
  
  /* event_types/codes/actions */
  protected static final String CRAFT = "craft";
  protected static final String FURNACE = "furnace_burn";
  protected static final String SMELT_SRC = "smelt_from";
  protected static final String SMELT_RES = "smelt_to";
  protected static final String BREW = "brew";
  protected static final String ITEM_HELD = "held";
  
  /**
   * The listener is registered here, so events reach logEvent from construction on, but rows are
   * written only while logging is set.
   */
  public ItemLogger(AlvaRia mc) {
    super(mc);
    
    // register listener
    alvaria.getServer().getPluginManager().registerEvents(
        new InventoryListener(), alvaria);
  }

  @Override
  public String getName() {
    return "ItemLogger";
  }
  
  @Override
  public void startLog() {
    // nothing to report at logger start
  }
  
  public void logEvent(String type, ItemStack items, World world,
      Location loc, HumanEntity entity) {
    // The furnace, smelt and brew handlers pass no entity, so their player column is written as
    // NULL.
    if (logging) {
      Connection conn = null;
      PreparedStatement insert = null;
      try {
        // The inner finally closes the statement before the connection, and the outer catch also
        // covers SQLExceptions thrown by those closes.
        try {
          conn = alvaria.getConnection();
          insert = insertSQLAuto(conn, ITEM_EVENT_TABLE,
              ITEM_EVENT_TABLE_WIDTH);
         
          setWorld(insert, world);
          setEntityLocation(insert, 5, loc);
          insert.setString(8,  type);
          if (entity != null)
            insert.setString(9,  entity.getUniqueId().toString());
          else
            insert.setNull(9, Types.VARCHAR);
          setItem(insert, 10, items);
          
          insert.executeUpdate();
        } finally {
          if (insert != null)
            insert.close();
          if (conn != null)
            conn.close();
        }
      } catch (SQLException e) {
        error("logging item event: " + type);
        e.printStackTrace();
      }
    }
  }
  
  public class InventoryListener implements Listener {
    
    @EventHandler
    public void on(PlayerItemHeldEvent event) {
      Player player = event.getPlayer();
      logEvent(ITEM_HELD, newItemHeld(event), player.getWorld(),
          player.getLocation(), player);
    }
    
    @EventHandler
    public void on(CraftItemEvent event) {
      HumanEntity entity = event.getWhoClicked();
      logEvent(CRAFT, event.getCurrentItem(), entity.getWorld(),
          entity.getLocation(), entity);
    }
    
    @EventHandler
    public void on(FurnaceBurnEvent event) {
      Block furnace = event.getBlock();
      logEvent(FURNACE, event.getFuel(), furnace.getWorld(),
          furnace.getLocation(), null);
    }
    
    @EventHandler
    public void on(FurnaceSmeltEvent event) {
      Block furnace = event.getBlock();
      // One smelt event writes two rows, the source and then the result, each on its own
      // connection.
      logEvent(SMELT_SRC, event.getSource(), furnace.getWorld(),
          furnace.getLocation(), null);
      logEvent(SMELT_RES, event.getResult(), furnace.getWorld(),
          furnace.getLocation(), null);
    }
    
    @EventHandler
    public void on(BrewEvent event) {
      Block stand = event.getBlock();
      // Only the brewing stand's ingredient slot is logged, not the potions it holds.
      logEvent(BREW, event.getContents().getIngredient(), stand.getWorld(),
          stand.getLocation(), null);
    }
    
  } // InventoryListener

}
