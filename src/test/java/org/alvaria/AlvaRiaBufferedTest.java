/*
 * Checks that AlvaRiaBuffered, built directly and started with initialize and onEnable instead of
 * being loaded by the server, writes item rows as the enabled plug-in does. A held-item event in
 * the normal world and a furnace burn in the nether are called, then disabling writes both rows,
 * which are read back per world.
 */
package org.alvaria;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The earlier version's plug-in class, which nothing starts, enabled here as a server would. */
class AlvaRiaBufferedTest extends PluginTest {

    @Test
    void itemLoggerWritesHeldAndFurnaceRowsWithThePasswordFromTheConfig() throws Exception {
        // Assigning the inherited plugin field lets disable() and the after-each hook shut this
        // instance down like a loaded one.
        plugin = new AlvaRiaBuffered();
        plugin.initialize(server, AlvaRia.ALVARIA, Map.of());
        plugin.onEnable();
        Player steve = join(newName("Steve"));
        steve.getInventory().setItem(1, new ItemStack(Material.IRON_INGOT, 5));
        call(new PlayerItemHeldEvent(steve, 1));
        call(new FurnaceBurnEvent(new Block(new Location(nether, 7, 64, 7), Material.FURNACE),
            new ItemStack(Material.COAL, 1)));
        // The rows are read only after disable(), so the checks do not depend on any tick having
        // run.
        disable();

        assertEquals(List.of("held|" + steve.getUniqueId() + "|IRON_INGOT|5"),
            rows("select event_type, player_uid, item_type, amount from mcap_item_events where world_uid = ?",
                world.getUID()));
        // A furnace has no player, so player_uid is SQL NULL, which rows() renders as "null".
        assertEquals(List.of("furnace_burn|null|COAL|1"),
            rows("select event_type, player_uid, item_type, amount from mcap_item_events where world_uid = ?",
                nether.getUID()));
    }
}
