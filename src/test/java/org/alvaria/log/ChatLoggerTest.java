/*
 * With the survey on, mcap_player_chat gets a done row with text 0 when the bot starts, then a
 * chat row and a diary row for the command. Each row carries the player's world and the y of 64 at
 * spawn, in chat_id order.
 */
package org.alvaria.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.alvaria.PluginTest;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ChatLoggerTest extends PluginTest {

    @Test
    void chatAndTheSurveysCommandsAreLogged() throws Exception {
        enable("survey: true");
        Player steve = join(newName("Steve"));
        tick(700);
        server.chat(steve, "hello");
        server.chat(steve, "/diary");

        assertEquals(List.of("done|0|" + world.getUID() + "|64.0", "chat|hello|" + world.getUID() + "|64.0",
            "diary|null|" + world.getUID() + "|64.0"), rows("select event_type, text, world_uid, y"
            + " from mcap_player_chat where player_uid = ? order by chat_id", steve.getUniqueId()));
    }
}
