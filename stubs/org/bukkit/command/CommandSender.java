// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.command;

/** Who gives a command: a player, or the console. */
public interface CommandSender {
    void sendMessage(String message);
}
