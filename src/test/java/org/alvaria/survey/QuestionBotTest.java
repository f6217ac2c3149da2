/*
 * Drives the survey bot through chat and ticks. A new player is shown a tutorial and missions one
 * message per 70 ticks. /done starts four questions whose answers must be numbers in range, and
 * the last answer moves the player to the next mission and logs a done row with the number of
 * missions finished. Other tests cover the diary reminder, commands refused while messages are
 * queued, resuming from logged rows after a reload, and the mission-opt setting.
 */
package org.alvaria.survey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.alvaria.PluginTest;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class QuestionBotTest extends PluginTest {

    /** Enough ticks for the tutorial and the first mission, one message per 70 ticks. */
    private static final int WELCOME = 700;

    /**
     * Done rows store the number of finished missions as text, in the order they were logged.
     */
    private static final String DONE =
        "select text from mcap_player_chat where player_uid = ? and event_type = 'done' order by chat_id";

    /** Answers in chat, then lets the bot show its next message. */
    private void answer(Player player, String text) {
        // Seventy ticks match the pace of one message per 70 ticks noted on WELCOME.
        server.chat(player, text);
        tick(70);
    }

    /** A new player who has been shown the first mission, then reported /done and been asked the first question. */
    private Player playerAskedIfDone() throws Exception {
        enable("survey: true");
        Player steve = join(newName("Steve"));
        tick(WELCOME);
        server.chat(steve, "/done");
        // 210 ticks, three message intervals, cover the bot's reply to /done up to the first
        // question.
        tick(210);
        return steve;
    }

    @Test
    void botShowsTheTutorialAndMissionsAndAsksFourQuestionsOnDone() throws Exception {
        Player steve = playerAskedIfDone();
        assertTrue(shown(steve, "Thank you for volunteering"));
        assertTrue(shown(steve, "Mission 1: "));
        assertTrue(shown(steve, "Have you completed this mission?"));
        answer(steve, "1");
        assertTrue(shown(steve, "how do you feel?"));
        answer(steve, "4");
        assertTrue(shown(steve, "How hard was"));
        answer(steve, "3");
        assertTrue(shown(steve, "How well do you think"));
        assertFalse(shown(steve, "Mission 2: "));
        server.chat(steve, "2");
        tick(210);

        assertTrue(shown(steve, "Mission 2: "));
        // Two done rows: 0 from the start, and 1 once the first mission is finished.
        assertEquals(List.of("0", "1"), rows(DONE, steve.getUniqueId()));
    }

    @Test
    void aSecondAnswerBeforeTheNextQuestionIsNotCounted() throws Exception {
        Player steve = playerAskedIfDone();
        server.chat(steve, "1");
        // This second 1 is typed before the next question is shown and is not counted, so 4, 3 and
        // 2 still answer the three remaining questions.
        answer(steve, "1");
        answer(steve, "4");
        answer(steve, "3");
        server.chat(steve, "2");
        tick(210);
        assertTrue(shown(steve, "Mission 2: "));
    }

    @Test
    void diaryReminderComesTenMinutesAfterTheLastDiary() throws Exception {
        enable("survey: true");
        Player steve = join(newName("Steve"));
        SurveyManager survey = (SurveyManager) plugin.getCommand("diary").getExecutor();
        // Moving lastDiary ten minutes back, in milliseconds, makes the reminder due when the bot
        // next checks.
        survey.getBot(steve).lastDiary -= 10 * 60 * 1000;
        tick(QuestionBot.REMINDER_PERIOD + WELCOME);
        assertTrue(shown(steve, "Don't forget to write down your "));
    }

    @Test
    void invalidAnswerIsAskedAgainAndNoCancelsTheSurvey() throws Exception {
        Player steve = playerAskedIfDone();
        // 3 is out of range for the first question and yes is not a number, so each is refused and
        // the question is asked again.
        answer(steve, "3");
        answer(steve, "yes");
        assertEquals(2, steve.getMessages().stream().filter(m -> m.contains("You typed an invalid answer")).count());
        assertFalse(shown(steve, "how do you feel?"));
        // 2 answers no, which ends this survey with no further question and no new done row.
        server.chat(steve, "2");
        tick(210);

        assertTrue(shown(steve, "Please finish this mission before using the"));
        assertFalse(shown(steve, "how do you feel?"));
        assertFalse(shown(steve, "Mission 2: "));
        assertEquals(List.of("0"), rows(DONE, steve.getUniqueId()));
    }

    @Test
    void commandWhileMessagesAreQueuedIsRefused() throws Exception {
        enable("survey: true");
        Player steve = join(newName("Steve"));
        // After 70 ticks the welcome messages are still queued, so /diary is refused and no diary
        // row is logged.
        tick(70);
        server.chat(steve, "/diary");
        assertTrue(shown(steve, "Command ignored, please wait for messages to end."));
        assertEquals(List.of(), rows("select text from mcap_player_chat where player_uid = ? and event_type = 'diary'",
            steve.getUniqueId()));
    }

    @Test
    void returningPlayerResumesFromTheLoggedProgress() throws Exception {
        enable("survey: true");
        Player steve = join(newName("Steve"));
        // The console reset logs 3 as the player's progress, and the reloaded plug-in reads that
        // value back from the database.
        assertTrue(server.dispatchCommand(message -> { }, "reset " + steve.getName() + " 3"));
        disable();

        // After a reload the new survey has no bot for Steve, so his progress comes from the database.
        enable("survey: true");
        server.quit(steve);
        steve.getMessages().clear();
        join(steve.getName());
        tick(WELCOME);
        // With three missions done, the bot reports them and goes on to mission 4 without the
        // tutorial.
        assertTrue(shown(steve, "Mission(s) completed"));
        assertTrue(shown(steve, "Mission 4: "));
        assertFalse(shown(steve, "Thank you for volunteering"));
    }

    @Test
    void aDoneRowWithoutANumberStartsThePlayerAfresh() throws Exception {
        enable("survey: true");
        String name = newName("Steve");
        // A done row with null text is logged for a player who has never joined, and the bot then
        // starts that player from the tutorial.
        plugin.logCommand(QuestionBot.DONE, (OfflinePlayer) new Player(name), null);
        Player steve = join(name);
        tick(WELCOME);
        assertTrue(shown(steve, "Thank you for volunteering"));
        assertTrue(shown(steve, "Mission 1: "));
    }

    @Test
    void missionOptOneGivesTheSingleMission() throws Exception {
        String name = newName("Steve");
        // The value one for this name gives a single mission without a number.
        enable("survey: true", "mission-opt: {" + name + ": one}");
        Player steve = join(name);
        tick(WELCOME);
        assertTrue(shown(steve, "Mission: "));
        assertFalse(shown(steve, "Mission 1: "));
    }
}
