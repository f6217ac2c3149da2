/*
 * Takes periodic snapshots of every entity inside a box around each player, and records entity
 * events. The parent calls logPlayers for each frame. It merges the boxes of all players in a
 * world, sends item snapshots and other entity snapshots to two separate buffers, and stores the
 * merged set per world in nearbyEntities. Spawn, death, target, portal and door events are logged
 * for any entity. Damage, explosion, healing, interaction, shooting, taming and teleport events
 * are logged only if the entity was in its world's set from the last frame. stopLog flushes all
 * three buffers.
 */
package org.alvaria.log;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityBreakDoorEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityInteractEvent;
import org.bukkit.event.entity.EntityPortalEnterEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.alvaria.AlvaRia;

/*
  Logs every player, entity, and item frame within
  a box centered on each player.

  Logs entity spawns, deaths, targets, portal entries and door breaks.

  Logs entity events for entities near a player:
        EntityDamageEvent (cause, damage amount)
        EntityDamageByEntityEvent (cause, damage amount, attacker)
        EntityExplodeEvent
        EntityRegainHealthEvent
        EntityInteractEvent
        EntityShootBowEvent (arrow shot)
        EntityTameEvent
        EntityTeleportEvent

  Logs entity locations, health.
*/

public class PlayerBoxLogger extends PlayerFrameLogger implements Listener {


    /**
     * Half-extents of the box along x, y and z, passed straight to getNearbyEntities. A value of
     * 20 gives a box 40 blocks wide on that axis.
     */
    protected int bx, by, bz;

    /**
     * Maps a world UID to the entities found near any player in that world at the latest frame.
     * Each frame replaces the whole set for the world it logs. The event filter in
     * nearbyEntityEvent reads from this map.
     */
    protected HashMap<UUID, Set<Entity>> nearbyEntities;

    /**
     * Snapshot rows for entities that are not items, written with ENTITY_FRAME_SQL.
     */
    protected LogBuffer<EntityLogFrame> entityFrameBuffer;

    /**
     * Event rows built by logEvent. Unfiltered events and box-filtered events share this buffer.
     */
    protected LogBuffer<EntityLogEvent> entityEventBuffer;

    /**
     * Snapshot rows for dropped items, kept apart from other entities because they store a stack
     * type and amount instead of health.
     */
    protected LogBuffer<ItemLogFrame> itemFrameBuffer;

    protected static final String ENTITY_FRAME_TABLE = "mcap_entity_frames";

    /**
     * Passed to insertSQL along with the table name. EntityLogFrame.setValues fills parameters up
     * to index 10.
     */
    protected static final int ENTITY_FRAME_TABLE_WIDTH = 10;

    protected static final String ENTITY_FRAME_SQL =
        insertSQL(ENTITY_FRAME_TABLE, ENTITY_FRAME_TABLE_WIDTH);

    protected static final String ENTITY_EVENT_TABLE = "mcap_entity_events";

    /**
     * EntityLogEvent.setValues fills parameters up to index 10.
     */
    protected static final int ENTITY_EVENT_TABLE_WIDTH = 10;

    protected static final String ENTITY_EVENT_SQL =
        insertSQL(ENTITY_EVENT_TABLE, ENTITY_EVENT_TABLE_WIDTH);

    protected static final String ITEM_FRAME_TABLE = "mcap_item_frames";

    /**
     * ItemLogFrame.setValues fills parameters up to index 10.
     */
    protected static final int ITEM_FRAME_TABLE_WIDTH = 10;

    protected static final String ITEM_FRAME_SQL =
        insertSQL(ITEM_FRAME_TABLE, ITEM_FRAME_TABLE_WIDTH);

    protected static final String DEATH = "death";

    public static final int DEFAULT_XBOX = 20;
    public static final int DEFAULT_YBOX = 20;
    public static final int DEFAULT_ZBOX = 20;

    protected static final String SPAWN = "spawn";
    protected static final String TARGET = "target";
    protected static final String BREAK_DOOR = "break_door";
    protected static final String DAMAGE = "damage";
    protected static final String DAMAGE_BY = "damage_by";
    protected static final String EXPLODE = "explode";
    protected static final String REGAIN = "heal";
    protected static final String INTERACT = "interact";
    protected static final String SHOOT = "arrow";
    protected static final String TAME = "tame";
    protected static final String TELEPORT = "teleport";
    protected static final String ENTER_PORTAL = "enter_portal";


    /**
     * Uses the default log period and a half-extent of 20 on every axis, which gives a 40x40 box
     * with a height of 40.
     */
    public PlayerBoxLogger (AlvaRia mc) {
        this(mc, DEFAULT_LOG_PERIOD, DEFAULT_XBOX, DEFAULT_YBOX, DEFAULT_ZBOX);
    }


    public PlayerBoxLogger (AlvaRia mc, int period,
                                int x, int y, int z) {
        // Negative extents are clamped to 0, so an axis given as -5 gets no reach from the player
        // along it.
        super(mc, period);

        bx = positive(x);
        by = positive(y);
        bz = positive(z);

        nearbyEntities = new HashMap<UUID, Set<Entity>>();

        entityEventBuffer =
            new LogBuffer<EntityLogEvent>(this, ENTITY_EVENT_SQL,
                                    DEFAULT_WRITE_PERIOD);
        entityFrameBuffer =
            new LogBuffer<EntityLogFrame>(this, ENTITY_FRAME_SQL,
                                    DEFAULT_WRITE_PERIOD);
        itemFrameBuffer =
            new LogBuffer<ItemLogFrame>(this, ITEM_FRAME_SQL,
                                DEFAULT_WRITE_PERIOD);

        // Listener registration comes last, so the buffers and the map already exist when any
        // handler runs.
        PluginManager pm = alvaria.getServer().getPluginManager();
        pm.registerEvents(this, alvaria);
    }

    public String getName() {
        return "BoxLogger";
    }

    /**
     * Clamps negative values to 0 and returns zero and positive values unchanged.
     */
    protected int positive(int i) {
        if (i < 0) {
            return 0;
        } else {
            return i;
        }
    }



    protected void startLog() {
        super.startLog();
        // Prints full sizes, not half-extents. With bx=20, bz=20 and by=20 this prints "Logging
        // box 40x40, height 40".
        info("Logging box " + (bx * 2) + "x" + (bz * 2) + ", height " + (by * 2));
    }


    public void stopLog () {
        // The parent stops first, then each buffer writes out its pending rows, so rows queued
        // since the last periodic write are kept.
        super.stopLog();
        entityFrameBuffer.writeLog();
        entityEventBuffer.writeLog();
        itemFrameBuffer.writeLog();
    }


    protected void logPlayers (World world, Collection<Player> players) {

        // The parent's player logging runs first. Entity frames are added only while logging is
        // on.
        super.logPlayers(world, players);
        if (logging) {
            Iterator<Player> itr = players.iterator();
            // A set, so an entity standing in the boxes of two players is stored once. It is
            // logged once per frame, not once per player.
            Set<Entity> world_ents = new CopyOnWriteArraySet<Entity>();

            while (itr.hasNext()) {
                Player player = itr.next();
                List<Entity> ents = player.getNearbyEntities(bx, by, bz);
                world_ents.addAll(ents);
            }

            Iterator<Entity> ents = world_ents.iterator();
            while (ents.hasNext()) {
                Entity ent = ents.next();
                if (ent instanceof Item) {
                    // Special handling for items.
                    itemFrameBuffer.add(new ItemLogFrame((Item )ent));
                } else {
                    entityFrameBuffer.add(new EntityLogFrame(ent));
                }
            }

            // Overwrites the previous frame's set for this world. A frame with no players leaves
            // an empty set, so filtered events for that world stop being logged until a player is
            // back in range.
            nearbyEntities.put(world.getUID(), world_ents);

        }
    }


    /**
     * A null entity is dropped without a row. Unlike nearbyEntityEvent, this does not check
     * whether any player is near.
     */
    protected void logEvent (String type, Entity ent,
                                String note) {
        if (ent != null) {
            entityEventBuffer.add(new EntityLogEvent(ent, type, note));
        }
    }

    // Logs the event only if the entity was near a player at the last frame.
    protected void nearbyEntityEvent (Entity ent, String event, String note) {
        UUID wid = ent.getWorld().getUID();
        if (nearbyEntities.containsKey(wid)) {
            Set<Entity> nearby = nearbyEntities.get(wid);
            if (nearby.contains(ent)) {
                logEvent(event, ent, note);
            }
        }
    }


    @EventHandler(priority = EventPriority.MONITOR)
    public void on(CreatureSpawnEvent event) {
        // The note is the spawn reason name, for example NATURAL.
        logEvent(SPAWN, event.getEntity(), event.getSpawnReason().name());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on(EntityDeathEvent event) {
        LivingEntity ent = event.getEntity();
        // Player deaths are skipped here. PlayerEventLogger records them.
        if (ent.getType() != EntityType.PLAYER) {
            logEvent(DEATH, ent, null);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (EntityTargetEvent event) {
        Entity ent = event.getEntity();
        Entity target = event.getTarget();
        // A null target means the entity dropped its target. That case is still logged, with a
        // NULL note.
        if (target != null) {
            logEvent(TARGET, ent, target.getUniqueId().toString());
        } else {
            logEvent(TARGET, ent, null);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (EntityPortalEnterEvent event) {
        Entity ent = event.getEntity();
        logEvent(ENTER_PORTAL, ent, null);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (EntityBreakDoorEvent event) {
        Entity ent = event.getEntity();
        // The note is the material name of the broken door block.
        logEvent(BREAK_DOOR, ent, event.getBlock().getType().name());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (EntityDamageEvent event) {
        Entity ent = event.getEntity();
        // The note is the cause followed by the amount, for example "FALL 4.0".
        nearbyEntityEvent(ent,
            DAMAGE, event.getCause().name() + " " + event.getDamage());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (EntityDamageByEntityEvent event) {
        Entity ent = event.getEntity();
        // Appends the damager's string form after the cause and amount, so the note has three
        // space-separated parts.
        nearbyEntityEvent(ent, DAMAGE_BY,
            event.getCause().name() + " " + event.getDamage() +
                " " + event.getDamager());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (EntityExplodeEvent event) {
        Entity ent = event.getEntity();
        nearbyEntityEvent(ent, EXPLODE, null);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (EntityRegainHealthEvent event) {
        Entity ent = event.getEntity();
        // The note is the regain reason and the amount, for example "SATIATED 1.0".
        nearbyEntityEvent(ent, REGAIN,
            event.getRegainReason() + " " +
            event.getAmount());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (EntityInteractEvent event) {
        Entity ent = event.getEntity();
        nearbyEntityEvent(ent, INTERACT, event.getBlock().getType().name());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (EntityShootBowEvent event) {
        Entity ent = event.getEntity();
        // The bow force is stored as text in the note.
        nearbyEntityEvent(ent, SHOOT, event.getForce()+"");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (EntityTameEvent event) {
        Entity ent = event.getEntity();
        // The note is the new owner's name.
        nearbyEntityEvent(ent, TAME, event.getOwner().getName());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on (EntityTeleportEvent event) {
        Entity ent = event.getEntity();
        nearbyEntityEvent(ent, TELEPORT, null);
    }


    /**
     * One event row. It takes its world and location from the entity at the moment it is built,
     * not when the buffer writes it.
     */
    class EntityLogEvent extends LogItem {

        protected String entityUID;
        protected String eventType;
        protected String note;

        public EntityLogEvent (Entity entity, String type, String text) {
            super(entity.getWorld(), entity.getLocation());
            entityUID = entity.getUniqueId().toString();
            eventType = type;
            note = text;
        }

        @Override
        public void setValues(PreparedStatement insert) throws SQLException {
            // The subclass sets parameters 8 to 10 after the base class's values: event type
            // first, then entity UID, then the note.
            super.setValues(insert);
            insert.setString(8, eventType);
            insert.setString(9, entityUID);
            if (note != null) {
                insert.setString(10, note);
            } else {
                // A missing note is stored as SQL NULL, not as an empty string.
                insert.setNull(10, Types.VARCHAR);
            }
        }

    }



    /**
     * One snapshot of a non-item entity at frame time. Health is captured only for living
     * entities.
     */
    class EntityLogFrame extends LogItem {

        protected String entityUID;
        protected String entityType;
        protected Double health;

        public EntityLogFrame (Entity entity) {

            super(entity.getWorld(), entity.getLocation());
            entityUID = entity.getUniqueId().toString();
            entityType = entity.getType().name();
            // Entities that are not living, such as arrows or minecarts, have no health, so the
            // column is left null.
            if (entity instanceof LivingEntity) {
                LivingEntity living = (LivingEntity )entity;
                health = living.getHealth();
            } else {
                health = null;
            }
        }


        @Override
        public void setValues(PreparedStatement insert) throws SQLException {
            // Here the UID comes before the type, which is the reverse of EntityLogEvent's order.
            super.setValues(insert);
            insert.setString(8, entityUID);
            insert.setString(9, entityType);
            if (health != null) {
                insert.setDouble(10, health);
            } else {
                insert.setNull(10, Types.INTEGER);
            }
        }

    }


    /**
     * One snapshot of a dropped item stack, with its material name and stack count.
     */
    class ItemLogFrame extends LogItem {

        protected String itemUID;
        protected String itemType;
        protected int itemAmount;

        public ItemLogFrame (Item item) {

            super(item.getWorld(), item.getLocation());

            itemUID = item.getUniqueId().toString();
            ItemStack items = item.getItemStack();
            itemType = items.getType().name();
            itemAmount = items.getAmount();
        }

        @Override
        public void setValues(PreparedStatement insert) throws SQLException {
            // Parameter 8 is the item UID, 9 the material name and 10 the stack count. The count
            // is always written because an int cannot be null.
            super.setValues(insert);
            insert.setString(8, itemUID);
            insert.setString(9, itemType);
            insert.setInt(10, itemAmount);
        }

    }

}
