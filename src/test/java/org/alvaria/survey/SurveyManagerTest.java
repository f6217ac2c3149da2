/*
 * Checks the reset console command. With a known player and a count of zero or more, it sets the
 * player's missions and logs a reset row and a done row. For an online player this goes through
 * the bot; for a player known only from the database the rows say offline. Wrong argument counts,
 * negative or non-numeric counts and unknown names make dispatchCommand return false.
 */
package org.alvaria.survey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.alvaria.PluginTest;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class SurveyManagerTest extends PluginTest {

    /**
     * This console drops every message, since only the command's return value is checked.
     */
    private static final CommandSender CONSOLE = message -> { };

    private static final String RESETS = "select event_type, text, world_uid from mcap_player_chat"
        + " where player_uid = ? and event_type in ('reset', 'done') order by chat_id";

    @Test
    void consoleResetSetsThePlayersMissionsThroughTheBot() throws Exception {
        enable("survey: true");
        Player steve = join(newName("Steve"));
        tick(700);
        assertTrue(server.dispatchCommand(CONSOLE, "reset " + steve.getName() + " 2"));
        tick(700);

        assertTrue(shown(steve, "Mission 3: "));
        String at = "|" + world.getUID();
        // The first done row, 0, comes from the bot's start; the reset row and the bot's next done
        // row then both record 2 with the player's world.
        assertEquals(List.of("done|0" + at, "reset|2" + at, "done|2" + at), rows(RESETS, steve.getUniqueId()));
    }

    @Test
    void resetRefusesWrongArgumentsAndUnknownPlayers() throws Exception {
        enable("survey: true");
        String name = join(newName("Steve")).getName();
        assertFalse(server.dispatchCommand(CONSOLE, "reset " + name));
        assertFalse(server.dispatchCommand(CONSOLE, "reset " + name + " 2 3"));
        assertFalse(server.dispatchCommand(CONSOLE, "reset " + name + " -1"));
        assertFalse(server.dispatchCommand(CONSOLE, "reset " + name + " two"));
        assertFalse(server.dispatchCommand(CONSOLE, "reset " + newName("Nobody") + " 1"));
    }

    @Test
    void resetOfAKnownPlayerWithNoBotLogsResetAndDone() throws Exception {
        // Enabling without the survey stores the player in the database, but no bot is created for
        // the player.
        enable();
        Player steve = join(newName("Steve"));
        disable();

        enable("survey: true");
        assertTrue(server.dispatchCommand(CONSOLE, "reset " + steve.getName() + " 4"));
        // With no bot, both rows carry offline where the world uid would be.
        assertEquals(List.of("reset|4|offline", "done|4|offline"), rows(RESETS, steve.getUniqueId()));
    }
}
