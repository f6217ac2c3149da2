/*
 * Checks that players are stored in mcap_players when they join and that each player event gets a
 * row in mcap_player_events, in the order of the calls. The row's note is taken from the event
 * where it has a detail. A player who is already online when the plug-in is enabled gets an online
 * row instead of a join row. The second test checks frames: one row of position, health, food and
 * air for each online player every 20 ticks.
 */
package org.alvaria.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.alvaria.PluginTest;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PlayerEventLoggerTest extends PluginTest {

    private static final String EVENTS =
        "select event_type, note from mcap_player_events where player_uid = ? order by event_id";

    @Test
    void playersAndTheirEventsAreLogged() throws Exception {
        // This player joins before enable, so the plug-in sees no join event; the player row and
        // the online row below come from enabling.
        Player early = join(newName("Early"));
        enable();
        Player steve = join(newName("Steve"));
        // No tick or disable comes first, so the player row is written when the player joins, not
        // held in a buffer.
        assertEquals(List.of(steve.getName()), rows("select player_name from mcap_players where player_uid = ?",
            steve.getUniqueId()));
        assertEquals(List.of(early.getName()), rows("select player_name from mcap_players where player_uid = ?",
            early.getUniqueId()));

        Location near = new Location(world, 2, 64, 2);
        Item drop = new Item(near, new ItemStack(Material.STONE, 1));
        LivingEntity sheep = new LivingEntity(EntityType.SHEEP, near, 8);
        Inventory chest = new Inventory(InventoryType.CHEST);
        call(new PlayerKickEvent(steve));
        // The true flag gives the respawn note bed_spawn.
        call(new PlayerRespawnEvent(steve, true));
        call(new PlayerDeathEvent(steve));
        call(new PlayerTeleportEvent(steve, PlayerTeleportEvent.TeleportCause.COMMAND));
        call(new PlayerBedEnterEvent(steve));
        call(new PlayerBedLeaveEvent(steve));
        call(new PlayerBucketEmptyEvent(steve));
        call(new PlayerBucketFillEvent(steve));
        call(new PlayerDropItemEvent(steve, drop));
        // With no caught entity, the note is the state followed by null.
        call(new PlayerFishEvent(steve, null, PlayerFishEvent.State.FISHING));
        call(new PlayerGameModeChangeEvent(steve, GameMode.CREATIVE));
        call(new PlayerShearEntityEvent(steve, sheep));
        call(new InventoryOpenEvent(steve, chest));
        call(new InventoryCloseEvent(steve, chest));
        server.quit(steve);
        disable();

        // Rows come back in event_id order, from the join through the quit just before disable.
        assertEquals(List.of("join|null", "kick|null", "respawn|bed_spawn", "death|null", "teleport|COMMAND",
            "enter_bed|null", "leave_bed|null", "empty_bucket|null", "fill_bucket|null",
            "drop_item|" + drop.getUniqueId(), "fish|FISHING null", "change_mode|CREATIVE",
            "shear|" + sheep.getUniqueId(), "open_inv|CHEST", "close_inv|CHEST", "quit|null"),
            rows(EVENTS, steve.getUniqueId()));
        assertEquals(List.of("online|null"), rows(EVENTS, early.getUniqueId()));
        // The join row holds the spawn (0, 64, 0) of the normal world.
        assertEquals(List.of(world.getUID() + "|0.0|64.0|0.0"), rows("select world_uid, x, y, z from mcap_player_events"
            + " where player_uid = ? and event_type = 'join'", steve.getUniqueId()));
    }

    @Test
    void everyTwentyTicksAFrameOfEachOnlinePlayer() throws Exception {
        enable();
        // The fractional coordinates check that x and z are stored without rounding.
        Player steve = server.join(newName("Steve"), new Location(world, 1.5, 64, -2.5));
        tick(40);
        disable();
        // Forty ticks give exactly two frames, each with health 20, food 20 and air 300.
        assertEquals(List.of("1.5|64.0|-2.5|20.0|20|300", "1.5|64.0|-2.5|20.0|20|300"),
            rows("select x, y, z, health, food, air from mcap_player_frames where player_uid = ?", steve.getUniqueId()));
    }
}
