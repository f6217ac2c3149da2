package org.alvaria.survey;

import java.util.AbstractMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.alvaria.AlvaRia;
import org.alvaria.log.Logger;

/**
 * This class manages all survey commands.<br>
 * <br>
 * Each player that joins the game has a {@link QuestionBot} associated with it. Commands sent by players are passed
 * on to their bot. The console command "/reset" resets the survey of the given player, or logs the reset directly if
 * the player has no bot.
 * 
 */
public class SurveyManager implements Listener, CommandExecutor {

    protected AbstractMap<UUID, QuestionBot> bots;

    protected AlvaRia alvaria;

    public SurveyManager(AlvaRia mc) {
        alvaria = mc;
        // Keyed by UUID, and entries are never removed in this class, so a bot survives quit and
        // rejoin.
        bots = new ConcurrentHashMap<UUID, QuestionBot>();
        alvaria.getServer().getPluginManager().registerEvents(this, alvaria);
    }

    protected QuestionBot getBot(Player p) {
        return bots.get(p.getUniqueId());
    }

    protected QuestionBot getBot(UUID pID) {
        return bots.get(pID);
    }

    /**
     * Switches the given player's question bot to active mode. If no question bot yet exists for the given player, a
     * new one is created.
     * 
     * @param p The player
     */
    protected void activateBot(Player p) {
        QuestionBot bot = getBot(p);

        if (bot != null) {
            // An existing bot is reactivated with the current Player object rather than replaced.
            bot.activate(p);

            alvaria.info("Activated QBot for " + Logger.display(p));
        }
        else {
            bots.put(p.getUniqueId(), new QuestionBot(alvaria, p));

            alvaria.info("Created QBot for " + Logger.display(p));
        }
    }

    /**
     * Deactivates the question bot of the given player. The bot is kept for later reactivation.
     * 
     * @param p
     *            The player
     */
    protected void deactivateBot(Player p) {
        QuestionBot bot = getBot(p);

        if (bot != null) {
            // The bot stays in the map so its state is reused on the next join.
            bot.deactivate();

            alvaria.info("Deactivated QBot for " + Logger.display(p));
        }
    }

    ///// Bukkit Event Listeners /////

    @EventHandler
    public void on(PlayerJoinEvent event) {
        activateBot(event.getPlayer());
    }

    @EventHandler
    public void on(PlayerQuitEvent event) {
        deactivateBot(event.getPlayer());
    }

    @EventHandler
    public void on(PlayerKickEvent event) {
        deactivateBot(event.getPlayer());
    }

    ///// Bukkit Command Executor /////

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        alvaria.info("Received command: " + cmd.getName());

        // Player commands always go to the player's bot. A player without a bot gets false.
        // Console senders can only use "reset".
        if (sender instanceof Player) {
            Player player = (Player) sender;

            QuestionBot bot = getBot(player);

            if (bot != null) {
                return bot.onCommand(cmd, label, args);
            }
        }
        else if (cmd.getName().equalsIgnoreCase("reset")) {
            // Console usage is exactly two arguments: the player name, looked up in the database,
            // and a non-negative integer passed to the bot's reset.
            if (args.length != 2) {
                alvaria.info("Unexpected number of arguments: " + args.length);

                return false;
            }

            UUID playerID = alvaria.getPlayerIDFromDB(args[0]);

            if (playerID == null) {
                alvaria.info("Couldn't retrieve playerID. Player '" + args[0] + "' doesn't exist.");

                return false;
            }

            try {
                int i = Integer.parseInt(args[1]);

                // Negative numbers share the parse-failure path, so both are reported as an
                // unexpected argument 2.
                if (i < 0)
                    throw new NumberFormatException();

                QuestionBot bot = getBot(playerID);

                if (bot != null) {
                    return bot.onReset(i);
                }
                else {
                    // No bot means the player has not joined since this manager was created. The
                    // reset and its completion are then logged directly against the offline
                    // player, without running any bot logic.
                    alvaria.info("Bot is invalid. Will try offline logging");
                    
                    OfflinePlayer offPlayer = alvaria.getServer().getOfflinePlayer(playerID);

                    if (offPlayer == null) {
                        alvaria.info("The offline player is also invalid. No logging available");
                        
                        return false;
                    }
                    else {
                        alvaria.logCommand("reset", offPlayer, args[1]);
                        alvaria.logCommand("done", offPlayer, args[1]);
                        
                        alvaria.info("Offline logging successful");
                        
                        return true;
                    }
                }
            }
            catch (NumberFormatException nfe) {
                alvaria.info("Unexpected argument 2: " + args[1]);

                return false;
            }
        }

        // Unhandled senders or commands return false.
        return false;
    }

}
