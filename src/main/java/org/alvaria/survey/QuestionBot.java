/*
 * Guides one player through a study in chat, using a queue of messages that a repeating server
 * task sends one at a time. Missions are handed out one by one, and after each /done the player
 * answers numbered questions in chat before the next mission is given. activate sets up the state,
 * either as a fresh start or as a restore through onReset. onCommand accepts /done and /diary only
 * while nothing is queued, and botTick stops at a message that needs an answer until the chat
 * handler accepts a valid number. doneConfirmation is where the next mission is pulled, progress
 * is logged and missionNum advances, and a slower task queues a diary reminder with a chime.
 */
package org.alvaria.survey;

import java.util.ArrayList;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.alvaria.AlvaRia;
import org.alvaria.log.Logger;

/**
 * Each instance registers itself as a chat listener and schedules two repeating tasks in its
 * constructor; nothing here cancels them, and deactivate only makes the tasks skip their work.
 */
public class QuestionBot implements Listener {

    /**
     * Plugin used for configuration lookups, the stored progress of a player, logging and the
     * scheduler.
     */
    protected AlvaRia alvaria;

    protected Player player;
    /**
     * Pending chat messages, sent one per DEFAULT_PERIOD by botTick; onCommand refuses both
     * commands while this is not empty.
     */
    protected Queue<Question> questions;
    /**
     * The four questions asked after /done, built once in the constructor; processMessage
     * recognises the first and last by object identity, so these same instances must be the ones
     * queued.
     */
    protected ArrayList<Question> qOnDone;

    /**
     * Missions not yet handed out, taken from the head by doneConfirmation and by onReset.
     */
    protected Queue<Question> missions;
    /**
     * Mission now assigned, or null before the first one and after the last; onDone does nothing
     * while it is null.
     */
    protected Question currentMission;
    /**
     * Before doneConfirmation increments it, this is the count of finished missions, and that
     * count is the value logged; after the increment it equals the number of the current mission
     * in the twenty-mission list.
     */
    protected Integer missionNum;

    protected Question currentQuestion; // question that the player has to answer
    /**
     * Cleared by deactivate; both scheduled tasks skip their work while it is false.
     */
    protected boolean active;
    protected int answerLockCount; // number of answers still required, 0 for NO answer reqd
    /**
     * Counts down once per sent message. While answers are owed, botTick sends only while it is
     * zero or more, so a negative value means the bot is waiting for an answer.
     */
    protected int prevLockCount; // how long to show prev question before asking for answer
    /**
     * Shown as [msgNum/outOf] before each message; calculateNumAndOutOf and setOutOf keep the pair
     * in step with the queue.
     */
    protected int msgNum; // message window progress = msgNum of outOf
    protected int outOf;
    /**
     * Wall clock time in milliseconds of the last /diary or reminder, compared by reminderTick.
     */
    protected long lastDiary;

    public static final String DIARY = "diary";
    public static final String DONE = "done";
    public static final String RESET = "reset";

    /**
     * Ticks between two queued messages being shown.
     */
    public static final int DEFAULT_PERIOD = 70;
    /**
     * Ticks between diary reminder checks, five minutes at the nominal 20 ticks per second.
     */
    public static final int REMINDER_PERIOD = 6000;
    public static final ChatColor DEFAULT_COLOUR = ChatColor.YELLOW;
    /**
     * Blank lines sent by chatClear to push older chat out of view.
     */
    public static final int NUM_CLEAR = 100;

    /**
     * The value stored under mission-opt.<display name> chooses which mission list
     * populateMissions builds.
     */
    protected static final String MISSION_CONFIG = "mission-opt";
    protected static final String MISSION_ONE = "one";
    protected static final String MISSION_MANY = "many";
    protected static final String MISSION_PREFIX = MISSION_CONFIG + ".";

    /**
     * activate runs before qOnDone is filled. This works because its paths (tutorial, onReset,
     * doneConfirmation) never read qOnDone, and onDone can only run after the constructor returns.
     */
    public QuestionBot(AlvaRia mc, final Player p) {
        alvaria = mc;

        // The chat handler runs on an asynchronous chat thread while ticks and commands run on the
        // main server thread, hence the concurrent queue and the synchronized methods that change
        // the counters. Both queues must exist before activate, which clears them.
        questions = new ConcurrentLinkedQueue<Question>();
        qOnDone = new ArrayList<Question>();
        missions = new ConcurrentLinkedQueue<Question>();
        activate(p);

        // Each question is one header line, one line per option and one instruction line, and
        // numberOfOptions relies on that layout; this one has 4 lines and so accepts 1 or 2.
        qOnDone.add(new Question(ChatColor.BOLD + "Have you completed this mission?\n"
                + ChatColor.GREEN + " 1. " + ChatColor.WHITE + "Yes\n"
                + ChatColor.GREEN + " 2. " + ChatColor.WHITE + "No\n"
                + "Please press " + ChatColor.GREEN + "'T'" +
                DEFAULT_COLOUR + " to open the chat and answer"));

        qOnDone.add(new Question(ChatColor.BOLD
                + "After completing this mission, how do you feel?\n"
                + ChatColor.GREEN + " 1. " + ChatColor.WHITE + "Really bored\n"
                + ChatColor.GREEN + " 2. " + ChatColor.WHITE + "Bored\n"
                + ChatColor.GREEN + " 3. " + ChatColor.WHITE + "Ok\n"
                + ChatColor.GREEN + " 4. " + ChatColor.WHITE + "Good\n"
                + ChatColor.GREEN + " 5. " + ChatColor.WHITE + "Great\n"
                + "Please press " + ChatColor.GREEN + "'T'" + DEFAULT_COLOUR +
                " to open the chat and answer"));

        qOnDone.add(new Question(ChatColor.BOLD
                + "How hard was to complete this mission?\n"
                + ChatColor.GREEN + " 1. " + ChatColor.WHITE + "Very hard\n"
                + ChatColor.GREEN + " 2. " + ChatColor.WHITE + "Hard\n"
                + ChatColor.GREEN + " 3. " + ChatColor.WHITE + "Ok\n"
                + ChatColor.GREEN + " 4. " + ChatColor.WHITE + "Easy\n"
                + ChatColor.GREEN + " 5. " + ChatColor.WHITE + "Very Easy\n"
                + "Please press " + ChatColor.GREEN + "'T'" + DEFAULT_COLOUR +
                " to open the chat and answer"));

        qOnDone.add(new Question(ChatColor.BOLD
                + "How well do you think you did on reaching your objective?\n"
                + ChatColor.GREEN + " 1. " + ChatColor.WHITE + "I did ok\n"
                + ChatColor.GREEN + " 2. " + ChatColor.WHITE + "I did well\n"
                + ChatColor.GREEN + " 3. " + ChatColor.WHITE + "I did very well\n"
                + "Please press " + ChatColor.GREEN + "'T'" + DEFAULT_COLOUR +
                " to open the chat and answer"));

        // timer
        scheduleTask(DEFAULT_PERIOD, new Runnable() {
            @Override
            public void run() {
                // Runs every 70 ticks from the first tick on, and each run sends at most one
                // queued message.
                if (active) {
                    botTick();
                }
            }
        });
        // The diary check starts without delay too, because the two-argument scheduleTask passes a
        // start of zero.
        scheduleTask(REMINDER_PERIOD, new Runnable() {
            @Override
            public void run() {
                if (active) {
                    reminderTick();
                }
            }
        });
        // Chat events reach on only after this registration, when every field and question is in
        // place.
        alvaria.getServer().getPluginManager().registerEvents(this, alvaria);
    }

    /**
     * Resets the counters and the queue, then restores progress from getLastDone. A value of -1
     * starts fresh with the tutorial and mission 1; any other value replays the completed missions
     * through onReset without logging. The mission queue is rebuilt by populateMissions on every
     * branch.
     */
    public synchronized void activate(final Player p) {
        // set all fields and remove old questions (except on done and population)
        player = p;
        active = true;
        answerLockCount = 0;
        prevLockCount = 0;
        msgNum = 0;
        outOf = 0;

        // mission init
        currentMission = null;
        missionNum = 0;

        currentQuestion = null;
        questions.clear();
        // Starts the diary clock at activation, so the first reminder comes at least ten minutes
        // later.
        lastDiary = time();

        int lastDone = alvaria.getLastDone(p);

        // Restores last known state
        if(lastDone == -1){
            // No past information about this player
            alvaria.info("QBot: No past information");
            fillTutorial();
            populateMissions();
            // With the default DONE log, this assigns mission 1, logs done with 0 and sets
            // missionNum to 1.
            doneConfirmation(true);
        } else if(onReset(lastDone, null)){
                // A null log means the restore writes no done or reset entries.
                alvaria.info("QBot: Restored with " + lastDone + " mission(s) completed");
        } else {
            // lastDone is larger than the mission list: the missions are refilled but nothing is
            // queued, so no mission is assigned and /done does nothing.
            alvaria.info("QBot: Tried restoring with " + lastDone + " but number was invalid");
        }
    }

    public void deactivate() {
        // set active flag to false
        active = false;
    }

    /**
     * Queues the welcome and command help after anything already queued; setOutOf then numbers the
     * batch from the whole queue size, e.g. 7 when the queue was empty.
     */
    protected void fillTutorial() {
        // Tutorial stage

        questions.add(new Question("Thank you for volunteering to be a part of this research.\nI hope you enjoy playing "
                + ChatColor.BOLD + "Minecraft" + DEFAULT_COLOUR + "!\n"));
        questions.add(new Question(ChatColor.GREEN + "Please read the instructions carefully!\n"
                + "There are two commands that you, the player, can use:"));

        questions.add(new Question(ChatColor.GREEN + "/diary" + DEFAULT_COLOUR
                    + ": Indicates to the system that you will begin writing a diary log."));
        questions.add(new Question(ChatColor.GREEN + "/done" + DEFAULT_COLOUR
                + ": Tells the system you have finished the last assigned mission."));
        questions.add(new Question("Thank you for your attention. Good game!"));
        questions.add(new Question("To read this again, press " + ChatColor.GREEN + "'T'" + DEFAULT_COLOUR +
                " to open the chat and scroll through the text"));
        questions.add(new Question("You can close the chat by pressing the return button. Get ready for your mission!"));
        setOutOf();
    }

    /**
     * Rebuilds the mission queue from scratch. A config value of "one" in any case gives the
     * single house mission; a missing value or any other value gives the twenty-step list.
     */
    protected void populateMissions() {
        // fill mission list
        missions.clear();

        // Mission configurations
        boolean many_missions = true;
        String mission_config = alvaria.getConfig(MISSION_PREFIX + player.getDisplayName());
        if(mission_config == null){
            alvaria.info("QBot: No mission information for " + player.getDisplayName());
            alvaria.info("Default is many missions");
            mission_config = MISSION_MANY;
        }
        if(mission_config.equalsIgnoreCase(MISSION_ONE)){
            many_missions = false;
        }

        if(many_missions) {
            missions.add(new Question(ChatColor.GOLD + "Mission 1: " + DEFAULT_COLOUR + " Press " + ChatColor.GREEN + "'E'" + DEFAULT_COLOUR + " to open the Inventory."));
            missions.add(new Question(ChatColor.GOLD + "Mission 2: " + DEFAULT_COLOUR + " Find a tree and get at least 3 pieces of " + ChatColor.GREEN + "Wood" + DEFAULT_COLOUR + "!"));
            missions.add(new Question(ChatColor.GOLD + "Mission 3: " + DEFAULT_COLOUR + " Turn " + ChatColor.GREEN + "Wood" + DEFAULT_COLOUR + " into " + ChatColor.GREEN + "Wood Planks" + DEFAULT_COLOUR + " with the crafting space in the Inventory."));
            missions.add(new Question(ChatColor.GOLD + "Mission 4: " + DEFAULT_COLOUR + " Craft a " + ChatColor.GREEN + "Crafting Table" + DEFAULT_COLOUR + " using 4 " + ChatColor.GREEN + "Wood Planks" + DEFAULT_COLOUR + "."));
            missions.add(new Question(ChatColor.GOLD + "Mission 5: " + DEFAULT_COLOUR + " Craft a " + ChatColor.GREEN + "Stick" + DEFAULT_COLOUR + " using 2 " + ChatColor.GREEN + "Wood Planks" + DEFAULT_COLOUR + "."));
            missions.add(new Question(ChatColor.GOLD + "Mission 6: " + DEFAULT_COLOUR + " Craft an " + ChatColor.GREEN + "Axe" + DEFAULT_COLOUR + " using 2 " + ChatColor.GREEN + "Sticks" + DEFAULT_COLOUR + " and 3 " + ChatColor.GREEN + "Wood Planks" + DEFAULT_COLOUR + "."));
            missions.add(new Question(ChatColor.GOLD + "Mission 7: " + DEFAULT_COLOUR + " Hit a tree while holding the " + ChatColor.GREEN + "Axe" + DEFAULT_COLOUR + " to get more " + ChatColor.GREEN + "Wood" + DEFAULT_COLOUR + "."));
            missions.add(new Question(ChatColor.GOLD + "Mission 8: " + DEFAULT_COLOUR + " Use " + ChatColor.GREEN + "Wood Planks and Sticks" + DEFAULT_COLOUR + " to craft a " + ChatColor.GREEN + "Sword" + DEFAULT_COLOUR + ", you should use it to defend yourself."));
            missions.add(new Question(ChatColor.GOLD + "Mission 9: " + DEFAULT_COLOUR + " Craft a " + ChatColor.GREEN + "Wooden Pickaxe" + DEFAULT_COLOUR + "."));
            missions.add(new Question(ChatColor.GOLD + "Mission 10: " + DEFAULT_COLOUR + " Dig a hole until you get at least 3 pieces of " + ChatColor.GREEN + "Cobblestone" + DEFAULT_COLOUR + "."));
            missions.add(new Question(ChatColor.GOLD + "Mission 11: " + DEFAULT_COLOUR + " Use " + ChatColor.GREEN + "Cobblestone and Sticks" + DEFAULT_COLOUR + " to craft a " + ChatColor.GREEN + "Stone Sword" + DEFAULT_COLOUR + "."));
            missions.add(new Question(ChatColor.GOLD + "Mission 12: " + DEFAULT_COLOUR + " Craft a " + ChatColor.GREEN + "Stone Pickaxe" + DEFAULT_COLOUR + "."));
            missions.add(new Question(ChatColor.GOLD + "Mission 13: " + DEFAULT_COLOUR + " Use 8 " + ChatColor.GREEN + "Wood Planks" + DEFAULT_COLOUR + " to craft a " + ChatColor.GREEN + "Chest" + DEFAULT_COLOUR + "."));
            missions.add(new Question(ChatColor.GOLD + "Mission 14: " + DEFAULT_COLOUR + " Use 8 " + ChatColor.GREEN + "Cobblestones" + DEFAULT_COLOUR + " to craft a " + ChatColor.GREEN + "Furnace" + DEFAULT_COLOUR + "."));
            missions.add(new Question(ChatColor.GOLD + "Mission 15: " + DEFAULT_COLOUR + " Burn " + ChatColor.GREEN + "Wood" + DEFAULT_COLOUR + " to get " + ChatColor.GREEN + "Charcoal" + DEFAULT_COLOUR + "."));
            missions.add(new Question(ChatColor.GOLD + "Mission 16: " + DEFAULT_COLOUR + " Use " + ChatColor.GREEN + "Charcoal and Stick" + DEFAULT_COLOUR + " to craft a " + ChatColor.GREEN + "Torch" + DEFAULT_COLOUR + "."));
            missions.add(new Question(ChatColor.GOLD + "Mission 17: " + DEFAULT_COLOUR + " Get more than 40 " + ChatColor.GREEN + "Cobblestones" + DEFAULT_COLOUR + "."));
            missions.add(new Question(ChatColor.GOLD + "Mission 18: " + DEFAULT_COLOUR + " Build a house using " + ChatColor.GREEN + "Cobblestone" + DEFAULT_COLOUR + " as the main material."));
            missions.add(new Question(ChatColor.GOLD + "Mission 19: " + DEFAULT_COLOUR + " Craft a " + ChatColor.GREEN + "Door" + DEFAULT_COLOUR + " using 6 " + ChatColor.GREEN + "Wood Planks" + DEFAULT_COLOUR + "."));
            missions.add(new Question(ChatColor.GOLD + "Mission 20: " + DEFAULT_COLOUR + " Place the " + ChatColor.GREEN + "Door" + DEFAULT_COLOUR + " to make your way in and out the house you built."));
        } else {
            missions.add(new Question(ChatColor.GOLD + "Mission: " + DEFAULT_COLOUR + " Build a house using " + ChatColor.GREEN + "Cobblestone" + DEFAULT_COLOUR + " as main material. This house should at least have a " + ChatColor.GREEN + "Door" + DEFAULT_COLOUR + ". Be creative!"));
        }
    }

    /**
     * Compares by UUID, so a different Player object for the same account still matches.
     */
    public boolean samePlayer(Player p) {
        // check if qbot is for player p
        return p.getUniqueId().equals(player.getUniqueId());
    }

    @EventHandler
    public synchronized void on(AsyncPlayerChatEvent event) {
        if (samePlayer(event.getPlayer()) &&
                (answerLockCount > 0)) {
            if( currentQuestion != null) {
                processMessage(event.getMessage());
            } else{
                alvaria.info("Qbot: Trying to process message without a question.");
            }
        }
    }

    /**
     * Each valid number uses up one owed answer and sets prevLockCount to 0 so botTick can show
     * the next question. Answer 2 to the first question ("No") cancels the rest through
     * doneConfirmation(false). Answering the last on-done question, or answering when nothing else
     * is queued, confirms the mission and hands out the next one.
     */
    protected void processMessage(String msg) {
        alvaria.info("Qbot answer Received: " + msg);

        if (isValidAnswer(msg)) {
            prevLockCount = 0;
            answerLockCount--;

            // Check if it's the "done" confirmation
            if (currentQuestion == qOnDone.get(0) &&
                    Integer.parseInt(msg) == 2) {
                doneConfirmation(false);
            }
            // Check if it was the last answer to the "done" questions
            else if (questions.isEmpty() || currentQuestion == qOnDone.get(qOnDone.size() - 1)) {
                doneConfirmation(true);
            }
            // The question is answered once. Another answer before the next question is shown
            // is not taken.
            currentQuestion = null;
        } else {
            // Invalid answer
            player.sendMessage(ChatColor.RED + "You typed an invalid answer." + DEFAULT_COLOUR +
                    " Please press " + ChatColor.GREEN + "'T'" + DEFAULT_COLOUR +
                    " to open the chat and answer again with a" + ChatColor.BOLD + " number from 1 to " + currentQuestion.numberOfOptions() + ".");
        }
    }

    /**
     * Accepts only a plain integer from 1 to the option count. Inputs like " 1", "1." or "one"
     * throw NumberFormatException and are rejected, and for the five-option questions 0 and 6 fail
     * the range check.
     */
    private Boolean isValidAnswer(String msg) {
        try {
            int i = Integer.parseInt(msg);
            if (i < 1 || i > currentQuestion.numberOfOptions()) {
                return false;
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Both commands are refused while anything is queued, including plain messages, so a /done
     * cannot start a second round of questions on top of queued ones. It returns true in every
     * case, so Bukkit treats the command as handled and shows no usage text.
     */
    public synchronized boolean onCommand(Command cmd, String label, String[] args) {
        // handle commands
        String name = cmd.getName();

        if (!questions.isEmpty()) {
            // check for blocked command
            if (answerLockCount > 0) {
                player.sendMessage(ChatColor.RED + "Command ignored, please answer the previous question.");
            } else {
                player.sendMessage(ChatColor.RED + "Command ignored, please wait for messages to end.");
            }
        } else if (name.equalsIgnoreCase("done")) {
            // done command

            alvaria.info("QBot: " + Logger.display(player) + " has completed last task");
            // onDone does nothing when no mission is assigned, e.g. after the last mission has
            // been handed out.
            onDone();

        } else if (name.equalsIgnoreCase("diary")) {
            // diary command

            // restart the time until the next diary reminder
            alvaria.info("QBot: " + Logger.display(player) + " is writing a diary entry");
            questions.add(new Question("Please, press " + ChatColor.GREEN + "'T'"+ DEFAULT_COLOUR +
                    " to start writing your diary.\nYou should at least write what " +
                    "you did since your last entry, what you plan on doing and how you are feeling."));
            lastDiary = time();
            // Logged with no extra value, unlike done, which carries missionNum.
            alvaria.logCommand(DIARY,player,null);
        }
        return true;
    }

    /**
     * Resets to a given count of completed missions and logs it as reset, which doneConfirmation
     * also logs as done.
     */
    public boolean onReset(int num) {
        return onReset(num, RESET);
    }

    /**
     * Refills the missions, then moves the first num of them into the message queue so the player
     * sees what counts as completed, appending them to whatever is already queued. For example,
     * num 3 queues the header and missions 1 to 3 (outOf 4 on an empty queue), after which Mission
     * 4 is assigned and missionNum becomes 4. When num equals the mission count, no mission is
     * left and the closing message is queued.
     */
    public synchronized boolean onReset(int num, String log){
        alvaria.info("QBot: Reset to mission " + num);
        populateMissions();

        // A larger num would run the loop past the end of the queue, and remove would throw
        // NoSuchElementException; rejecting it first leaves nothing queued.
        if (num > missions.size()) {
            alvaria.info("Invalid number, mission queue has " + missions.size() + " missions");
            return false;
        }

        missionNum = num;

        // On a full reset show the tutorial again, otherwise list the completed missions
        if (missionNum == 0) {
            questions.add(new Question("Missions reset"));
            fillTutorial();
        } else {
            // move completed missions from the mission queue into the messages
            questions.add(new Question("Mission(s) completed: "));
            for (int i = 0; i < missionNum; i++) {
                questions.add(missions.remove());
            }
            setOutOf();
        }
        doneConfirmation(true, log);
        return true;
    }

    /**
     * Queues a reminder of the finished mission followed by the on-done questions. prevLockCount
     * is set to the number of messages ahead of the first question, which is 2 when the queue was
     * empty as onCommand requires, so botTick shows two lines before it expects an answer.
     * answerLockCount rises by one per question.
     */
    private void onDone() {
        if (currentMission != null) {

            questions.add(new Question("You reported finishing the following mission:"));
            // The same Question object as the mission prompt, shown again as it is.
            questions.add(currentMission);

            // add each on done question
            prevLockCount = questions.size();
            for (Question question : qOnDone) {
                questions.add(question);
                answerLockCount++;
            }
            setOutOf();
        }
    }

    private void doneConfirmation(boolean answer) {
        doneConfirmation(answer, DONE);
    }

    /**
     * true clears the chat and assigns the next mission, or queues the closing message when none
     * is left. It then logs log with the count of missions finished so far and increments
     * missionNum. false drops everything queued, including questions not yet asked, releases both
     * locks and tells the player to finish first; the mission and missionNum stay as they were.
     */
    private void doneConfirmation(boolean answer, String log) {
        currentQuestion = null;
        // The blank lines are sent at once, while queued messages wait for botTick, so the clear
        // comes before them and before anything already queued.
        chatClear();
        if (answer) {
            if (!missions.isEmpty()) {
                currentMission = missions.remove();
                questions.add(new Question("Current mission:"));
                questions.add(new Question(currentMission.prompt));
                questions.add(new Question("Don't forget to report" + ChatColor.GREEN + " /done" + DEFAULT_COLOUR +
                        " after you finish the mission!"));
            } else {
                currentMission = null;
                questions.add(new Question("You have no missions left to do. Thank you for your participation and have fun playing the game!"));
            }

            // Log mission finish info
            if(log != null){
                // missionNum still holds the count before this mission, e.g. 0 on the very first
                // assignment.
                alvaria.logCommand(log, player, missionNum.toString());
                if(log.equalsIgnoreCase(RESET)) {
                    // a reset is logged as done as well
                    alvaria.logCommand(DONE, player, missionNum.toString());
                }
            }

            // Increase the mission number
            missionNum = missionNum + 1;
        } else {
            questions.clear();
            answerLockCount = 0;
            prevLockCount = 0;
            questions.add(new Question("Please finish this mission before using the" + ChatColor.GREEN + " /done" +
                    DEFAULT_COLOUR + " command."));
            setOutOf();
        }
    }

    // schedule tasks
    protected void scheduleTask(final int start, final int period, final Runnable task){
        // start and period are in server ticks, and the task runs on the main server thread.
        alvaria.getServer().getScheduler().scheduleSyncRepeatingTask(alvaria, task, start, period);

    }

    protected void scheduleTask(final int period, final Runnable task){
        scheduleTask(0, period, task);
    }

    /**
     * Sends at most one message per call. While answers are owed, the message sent when
     * prevLockCount is exactly 0 becomes currentQuestion, and the decrement to -1 stops sending
     * until processMessage sets the count back to 0. Example after /done: at 2 the header line is
     * sent, at 1 the mission, at 0 the first question, and then the bot waits.
     */
    protected synchronized void botTick() {
        if (!questions.isEmpty() &&
                (answerLockCount == 0 || prevLockCount >= 0)) {
            calculateNumAndOutOf();
            player.sendMessage(ChatColor.DARK_PURPLE + "[" + msgNum + "/" + outOf + "]");
            // once the preceding messages are shown, this one expects an answer
            if (answerLockCount > 0 && prevLockCount <= 0) {
                // peek comes before remove so that currentQuestion is the very object in qOnDone
                // that processMessage compares against.
                currentQuestion = questions.peek();
            }
            // Each line from getPrompt is sent as its own chat message.
            player.sendMessage(questions.remove().getPrompt());
            prevLockCount--;
        }
    }

    /**
     * Queues a reminder only when ten minutes of wall clock time have passed since lastDiary.
     * Because checks run about five minutes apart, a reminder comes roughly 10 to 15 minutes after
     * the last diary or reminder.
     */
    protected void reminderTick() {
        alvaria.info("QBot: Reminder Tick");

        // 10 minutes = 600000 miliseconds
        if(time() - lastDiary >= 10*60*1000 ) {
            alvaria.info("QBot: Sent " + Logger.display(player) + " a /diary reminder");
            questions.add(new Question("Don't forget to write down your " + ChatColor.GREEN + "/diary" + DEFAULT_COLOUR +
                    " once in a while."));
            lastDiary = time();
            reminderSound();
        }else {
            alvaria.info("QBot: Reminder not sent");
        }
    }

    /**
     * Plays three rising piano notes 10, 20 and 30 ticks from now, then all three together at 50
     * ticks, each as a delayed task on the main thread.
     */
    protected void reminderSound(){
        alvaria.getServer().getScheduler().scheduleSyncDelayedTask(alvaria, new Runnable() {
            @Override
            public void run() {
                player.playSound(player.getLocation(), Sound.NOTE_PIANO, 1, 1.2F);
            }
        }, 10);
        alvaria.getServer().getScheduler().scheduleSyncDelayedTask(alvaria, new Runnable() {
            @Override
            public void run() {
                player.playSound(player.getLocation(), Sound.NOTE_PIANO, 1, 1.5F);
            }
        }, 20);
        alvaria.getServer().getScheduler().scheduleSyncDelayedTask(alvaria, new Runnable() {
            @Override
            public void run() {
                player.playSound(player.getLocation(), Sound.NOTE_PIANO, 1, 2F);
            }
        }, 30);
        alvaria.getServer().getScheduler().scheduleSyncDelayedTask(alvaria, new Runnable() {
            @Override
            public void run() {
                player.playSound(player.getLocation(), Sound.NOTE_PIANO, 1, 1.2F);
                player.playSound(player.getLocation(), Sound.NOTE_PIANO, 1, 1.5F);
                player.playSound(player.getLocation(), Sound.NOTE_PIANO, 1, 2F);

            }
        }, 50);
    }

    protected void chatClear() {
        for (int i = 0; i < NUM_CLEAR; i++) {
            player.sendMessage(" ");
        }
    }

    /**
     * Once msgNum passes outOf, a new batch starts, sized from the queue, which still holds the
     * message about to be sent. Example: after the 7 tutorial messages, msgNum 8 exceeds 7 and the
     * 3 mission messages show as 1/3 to 3/3.
     */
    private void calculateNumAndOutOf(){
        msgNum++;
        if (msgNum > outOf) {
            outOf = questions.size();
            msgNum = 1;
        }
    }

    /**
     * Starts a batch from the current queue size; msgNum is 0 so the next message is numbered 1.
     */
    private void setOutOf(){
        outOf = questions.size();
        msgNum = 0;
    }

    /**
     * Current wall clock time in milliseconds since the epoch, used for the diary timer.
     */
    public static  Long time(){
        Date now = new Date();

        return now.getTime();
    }

    // a prompt shown to the player, possibly with numbered options
    class Question {

        /**
         * Stored with DEFAULT_COLOUR at the start of every line, because getPrompt splits it and
         * each line is sent as a separate message.
         */
        protected String prompt;

        /**
         * Option count is the line count less two, e.g. 7 lines give 5 and 4 lines give 2;
         * isValidAnswer uses it as the upper bound.
         */
        public int numberOfOptions() {
            String[] lines = this.prompt.split("\n");
            // We are assuming first line is the question and last line the instructions
            return lines.length - 2;
        }

        public Question(String p) {
            // Putting the colour code after every newline makes each split line start coloured.
            prompt = DEFAULT_COLOUR + p.replaceAll("\n", "\n" + DEFAULT_COLOUR);
        }

        public String[] getPrompt() {
            // Splits on newline into the separate lines that botTick sends.
            return prompt.split("\n");
        }
    }
}
