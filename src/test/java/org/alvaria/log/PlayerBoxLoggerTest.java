/*
 * Checks the logger that records what is near each player. After one tick, a zombie and a dropped
 * item a few blocks from the joined player get rows in mcap_entity_frames and mcap_item_frames.
 * Events on such an entity are written to mcap_entity_events with a type and a note built from the
 * event's details, such as cause and amount, reason, block type or player. The second test shows
 * that nearness comes from the last frame, so a zombie far from every player gets no event rows.
 */
package org.alvaria.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.alvaria.PluginTest;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityBreakDoorEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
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
import org.junit.jupiter.api.Test;

class PlayerBoxLoggerTest extends PluginTest {

    private static final String EVENTS =
        "select event_type, note from mcap_entity_events where entity_uid = ? order by event_id";

    @Test
    void entitiesAndItemsNearAPlayerAndEntityEventsAreLogged() throws Exception {
        enable();
        Player steve = join(newName("Steve"));
        // The zombie is placed at (3, 64, 4) with health 20, a few blocks from the player at (0,
        // 64, 0).
        LivingEntity zombie = new LivingEntity(EntityType.ZOMBIE, new Location(world, 3, 64, 4), 20);
        Item stones = new Item(new Location(world, -2, 64, 1), new ItemStack(Material.STONE, 5));
        // This tick takes the frame; the events below count only because the zombie was near the
        // player in it.
        tick(1);

        Block door = new Block(new Location(world, 3, 64, 5), Material.WOODEN_DOOR);
        call(new CreatureSpawnEvent(zombie, CreatureSpawnEvent.SpawnReason.NATURAL));
        call(new EntityTargetEvent(zombie, steve));
        call(new EntityPortalEnterEvent(zombie));
        call(new EntityBreakDoorEvent(zombie, door));
        // This one call gives two rows, damage and damage_by, and the damage_by note adds the
        // attacker.
        call(new EntityDamageByEntityEvent(steve, zombie, DamageCause.ENTITY_ATTACK, 4));
        call(new EntityExplodeEvent(zombie));
        call(new EntityRegainHealthEvent(zombie, 1, EntityRegainHealthEvent.RegainReason.REGEN));
        call(new EntityInteractEvent(zombie, new Block(new Location(world, 3, 63, 4), Material.STONE)));
        call(new EntityShootBowEvent(zombie, 1));
        call(new EntityTameEvent(zombie, steve));
        call(new EntityTeleportEvent(zombie));
        call(new EntityDeathEvent(zombie));
        disable();

        // Only one frame row exists because one tick ran; it holds the zombie's position, its type
        // and health 20.
        assertEquals(List.of("3.0|64.0|4.0|ZOMBIE|20.0"), rows("select x, y, z, entity_type, health"
            + " from mcap_entity_frames where entity_uid = ?", zombie.getUniqueId()));
        assertEquals(List.of("STONE|5"), rows("select item_type, amount from mcap_item_frames where item_uid = ?",
            stones.getUniqueId()));
        // By type: handlers of one priority run in no fixed order, as damage and damage_by show.
        assertEquals(List.of("arrow|1.0", "break_door|WOODEN_DOOR", "damage|ENTITY_ATTACK 4.0",
            "damage_by|ENTITY_ATTACK 4.0 " + steve, "death|null", "enter_portal|null", "explode|null",
            "heal|REGEN 1.0", "interact|STONE", "spawn|NATURAL", "tame|" + steve.getName(),
            "target|" + steve.getUniqueId(), "teleport|null"),
            rows("select event_type, note from mcap_entity_events where entity_uid = ? order by event_type",
                zombie.getUniqueId()));
    }

    @Test
    void damageIsLoggedOnlyForEntitiesNearAPlayerAtTheLastFrame() throws Exception {
        enable();
        join(newName("Steve"));
        LivingEntity near = new LivingEntity(EntityType.ZOMBIE, new Location(world, 3, 64, 4), 20);
        // At (100, 64, 100) this zombie is far from the only player, who stands at (0, 64, 0).
        LivingEntity far = new LivingEntity(EntityType.ZOMBIE, new Location(world, 100, 64, 100), 20);
        tick(1);

        // Both zombies take the same fall damage, so only nearness at the last frame decides which
        // one gets a row.
        call(new EntityDamageEvent(near, DamageCause.FALL, 2));
        call(new EntityDamageEvent(far, DamageCause.FALL, 2));
        disable();

        assertEquals(List.of("damage|FALL 2.0"), rows(EVENTS, near.getUniqueId()));
        assertEquals(List.of(), rows(EVENTS, far.getUniqueId()));
    }
}
