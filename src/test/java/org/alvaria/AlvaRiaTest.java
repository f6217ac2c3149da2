/*
 * Tests the plug-in's lifecycle and config handling against the database. Enabling writes
 * config.yml with the four database keys under alvaria-config, keeping given values, adding
 * missing ones and falling back to defaults when the YAML cannot be parsed. Disabling flushes the
 * buffered event rows and leaves getConnection() null. The survey commands get executors only when
 * the survey flag reads true. Events after the loggers are stopped write no rows.
 */
package org.alvaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.junit.jupiter.api.Test;

class AlvaRiaTest extends PluginTest {

    @Test
    void startWritesDefaultConfigAndStopFlushesLoggersAndClosesPool() throws Exception {
        AlvaRia enabled = enable();
        // The file is compared line by line, so the key order host, db, user, pwd and the
        // two-space indent are part of what is checked.
        assertEquals(List.of("alvaria-config:", "  host: localhost", "  db: alvaria", "  user: alvaria",
            "  pwd: ''"), Files.readAllLines(CONFIG.toPath()));
        Player steve = join(newName("Steve"));
        // No tick has run, so the join event is still in its buffer.
        assertEquals(List.of(), rows("select event_type from mcap_player_events where player_uid = ?",
            steve.getUniqueId()));

        disable();
        assertEquals(List.of("join"), rows("select event_type from mcap_player_events where player_uid = ?",
            steve.getUniqueId()));
        // Disabling closes the pool, which shows as getConnection() returning null.
        assertNull(enabled.getConnection());
    }

    @Test
    void surveyStartsOnlyWhenTheFlagReadsTrue() throws Exception {
        enable();
        // With no survey key the done command still exists, since getCommand returns it, but it
        // has no executor.
        assertNull(plugin.getCommand("done").getExecutor());
        disable();

        // The upper-case TRUE also turns the survey on, so the flag is not matched by exact case.
        enable("survey: TRUE");
        for (String command : new String[] { "diary", "done", "reset" })
            assertNotNull(plugin.getCommand(command).getExecutor(), command);
    }

    @Test
    void configKeepsItsValuesAndGetsTheMissingDefaults() throws Exception {
        enable("host: localhost:3306");
        assertEquals("localhost:3306", plugin.getConfig("host"));
        assertEquals("alvaria", plugin.getConfig("db"));
        assertEquals(List.of("alvaria-config:", "  host: localhost:3306", "  db: alvaria", "  user: alvaria",
            "  pwd: ''"), Files.readAllLines(CONFIG.toPath()));
        // The kept host is the one the pool connects to.
        Player steve = join(newName("Steve"));
        assertEquals(List.of(steve.getName()), rows("select player_name from mcap_players where player_uid = ?",
            steve.getUniqueId()));
    }

    @Test
    void malformedConfigFallsBackToTheDefaults() throws Exception {
        // The flow sequence is never closed, so the YAML cannot be parsed; the given host must be
        // ignored and the file rewritten with the defaults.
        writeConfig("alvaria-config: [host: elsewhere\n");
        enable();
        assertEquals("localhost", plugin.getConfig("host"));
        assertEquals("  host: localhost", Files.readAllLines(CONFIG.toPath()).get(1));
    }

    @Test
    void eventsWhileTheLoggersAreStoppedWriteNothing() throws Exception {
        enable();
        Player steve = join(newName("Steve"));
        // Stopping each logger while the plug-in stays enabled is what separates this case from
        // disabling.
        for (org.alvaria.log.Logger logger : plugin.loggers)
            logger.stop();

        server.chat(steve, "hello");
        call(new PlayerItemHeldEvent(steve, 1));
        call(new PlayerKickEvent(steve));
        call(new WeatherChangeEvent(world, true));
        disable();

        assertEquals(List.of(), rows("select text from mcap_player_chat where player_uid = ?", steve.getUniqueId()));
        assertEquals(List.of(), rows("select event_type from mcap_item_events where player_uid = ?",
            steve.getUniqueId()));
        assertEquals(List.of(), rows("select event_type from mcap_world_events where world_uid = ?", world.getUID()));
        // The join came before the stop, and stopping flushed it.
        assertEquals(List.of("join"), rows("select event_type from mcap_player_events where player_uid = ?",
            steve.getUniqueId()));
    }
}
