/*
 * Records item events into mcap_item_events: the newly held slot's item, crafted results, furnace
 * fuel, both smelt input and output, and brewing ingredients. Handlers only queue ItemLogEvent
 * snapshots in a LogBuffer, which a background task inserts every period ticks, and stopLog
 * flushes what is left. Each snapshot takes its time, world and position when the event fires, so
 * rows show event time rather than write time.
 */
package org.alvaria.log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.bukkit.Location;
import org.bukkit.Server;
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

public class ItemEventLogger extends Logger implements Listener {

    /**
     * Built by the constructor, which writes it every period ticks.
     */
    protected LogBuffer<ItemLogEvent> eventBuffer;

    protected static final String EVENT_TABLE = "mcap_item_events";
    /**
     * The 11 placeholders are columns 1 to 7 from LogItem, then event type, player UUID or null,
     * material name and amount.
     */
    protected static final int EVENT_TABLE_WIDTH = 11;
    protected static final String EVENT_SQL = insertSQL(EVENT_TABLE, EVENT_TABLE_WIDTH);
    
    // event types
    protected static final String CRAFT = "craft";
    protected static final String FURNACE = "furnace_burn";
    protected static final String SMELT_SRC = "smelt_from";
    protected static final String SMELT_RES = "smelt_to";
    protected static final String BREW = "brew";
    protected static final String ITEM_HELD = "held";
  
    public ItemEventLogger(AlvaRia mc) {
        // DEFAULT_WRITE_PERIOD is 100 ticks.
        this(mc, DEFAULT_WRITE_PERIOD);
    }
    
    public ItemEventLogger(AlvaRia mc, int period) {
        super(mc);
        // The buffer's timer starts here, before start; items are queued only while logging is on,
        // so timer runs before then find nothing to write.
        eventBuffer = new LogBuffer<ItemLogEvent>(this, EVENT_SQL, period);
        Server server = alvaria.getServer();
        server.getPluginManager().registerEvents(this, alvaria);
    }

    public String getName() { return "ItemEventLogger"; }

    @Override
    public void stopLog() {
        // Flushes on the caller's thread while the timer task may still be running; the concurrent
        // queue hands each item to only one of them.
        eventBuffer.writeLog();
    }

    public void logEvent(String type, ItemStack items,
                         World world, Location loc, HumanEntity entity) {
        if (logging) {
            ItemLogEvent newEvent = new ItemLogEvent(type, items, world, loc, entity);
            eventBuffer.add(newEvent);
        }
    }

    @EventHandler
    public void on(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // newItemHeld gives the item in the slot being switched to, or air for an empty slot.
        logEvent(ITEM_HELD, newItemHeld(event), player.getWorld(), 
            player.getLocation(), player);
    }

    @EventHandler
    public void on(CraftItemEvent event) {
        HumanEntity entity = event.getWhoClicked();
        // getCurrentItem is the stack in the clicked crafting result slot.
        logEvent(CRAFT, event.getCurrentItem(), 
            entity.getWorld(), entity.getLocation(), entity);
    }
    
    @EventHandler
    public void on(FurnaceBurnEvent event) {
        Block furnace = event.getBlock();
        logEvent(FURNACE, event.getFuel(),
            furnace.getWorld(), furnace.getLocation(), null);
    }

    @EventHandler
    public void on(FurnaceSmeltEvent event) {
        Block furnace = event.getBlock();
        logEvent(SMELT_SRC, event.getSource(),
            furnace.getWorld(), furnace.getLocation(), null);
        // A smelt gives two rows with the same time and place: one for the input and one for the
        // result.
        logEvent(SMELT_RES, event.getResult(),
            furnace.getWorld(), furnace.getLocation(), null);
    }
    
    @EventHandler
    public void on(BrewEvent event) {
        Block stand = event.getBlock();
        logEvent(BREW, event.getContents().getIngredient(),
            stand.getWorld(), stand.getLocation(), null);
    }

    /**
     * An inner class, so each event also holds a reference to its ItemEventLogger.
     */
    class ItemLogEvent extends LogItem {

        // int can hold 2,147,483,647
        // MySQL options: unsigned int, 4.29 billion, 
        //      or bigint, 9.22 billion-billion
        public String eventType;
        public String itemType;
        public int itemAmount;
        public String playerUID;

        public ItemLogEvent(String type, ItemStack items,
                            World world, Location loc, HumanEntity player) {
            super(world, loc);
            eventType = type;
            // The Material enum constant's name, such as IRON_INGOT.
            itemType = items.getType().name();
            itemAmount = items.getAmount();
            if (player != null)
                playerUID = player.getUniqueId().toString();
        }

        @Override
        public void setValues(PreparedStatement insert) throws SQLException {
            // Fills columns 1 to 7 with time, world and position before the item columns.
            super.setValues(insert);
            insert.setString(8, eventType);
            if (playerUID != null)
                insert.setString(9, playerUID);
            else
                insert.setNull(9, Types.VARCHAR);
            insert.setString(10, itemType);
            insert.setInt(11, itemAmount);
        }
    }
}
