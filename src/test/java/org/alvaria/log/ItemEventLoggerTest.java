/*
 * Calls one of each item event the logger handles and checks the rows after disable writes them.
 * Held and craft rows carry the player's uid and the player's position in the normal world.
 * Furnace and brewing stand rows have no player and take the block's world and x. One smelt event
 * gives two rows, smelt_from for the source item and smelt_to for the result.
 */
package org.alvaria.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.alvaria.PluginTest;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ItemEventLoggerTest extends PluginTest {

    @Test
    void heldCraftedBurntSmeltedAndBrewedItemsAreLogged() throws Exception {
        enable();
        Player steve = join(newName("Steve"));
        steve.getInventory().setItem(0, new ItemStack(Material.STONE, 3));
        steve.getInventory().setItem(1, new ItemStack(Material.IRON_INGOT, 5));
        Block furnace = new Block(new Location(nether, 7, 64, 7), Material.FURNACE);
        Block stand = new Block(new Location(nether, 9, 64, 7), Material.BREWING_STAND);

        // The event comes before the switch: the new slot's item is logged, and an empty slot as air.
        call(new PlayerItemHeldEvent(steve, 1));
        // Slot 2 was never filled, so this row reads AIR with amount 0.
        call(new PlayerItemHeldEvent(steve, 2));
        call(new CraftItemEvent(steve, new ItemStack(Material.WORKBENCH, 1)));
        call(new FurnaceBurnEvent(furnace, new ItemStack(Material.COAL, 1)));
        call(new FurnaceSmeltEvent(furnace, new ItemStack(Material.IRON_ORE, 1), new ItemStack(Material.IRON_INGOT, 1)));
        // The brew row records the ingredient in the brewer inventory, here one nether stalk.
        call(new BrewEvent(stand, new BrewerInventory(new ItemStack(Material.NETHER_STALK, 1))));
        disable();

        String uid = steve.getUniqueId().toString();
        // x is 0.0 on the player rows because join places the player at the normal world's spawn.
        assertEquals(List.of("held|" + uid + "|0.0|IRON_INGOT|5", "held|" + uid + "|0.0|AIR|0",
            "craft|" + uid + "|0.0|WORKBENCH|1"),
            rows("select event_type, player_uid, x, item_type, amount from mcap_item_events where world_uid = ?"
                + " order by event_id", world.getUID()));
        // Both blocks are in the nether, so these rows are found under its uid, ordered by
        // event_id in the order of the calls.
        assertEquals(List.of("furnace_burn|null|7.0|COAL|1", "smelt_from|null|7.0|IRON_ORE|1",
            "smelt_to|null|7.0|IRON_INGOT|1", "brew|null|9.0|NETHER_STALK|1"),
            rows("select event_type, player_uid, x, item_type, amount from mcap_item_events where world_uid = ?"
                + " order by event_id", nether.getUID()));
    }
}
