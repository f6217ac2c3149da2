// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/**
 * A player with a fresh player's state. What is sent to the player is kept, in order, and shown on
 * the console as that player's chat.
 */
public class Player extends HumanEntity implements OfflinePlayer, CommandSender, AnimalTamer {

    private final String name;
    /** Derived from the name, as a server in offline mode does, so it is the same in every run. */
    private final UUID uid;
    private final List<String> messages = new ArrayList<String>();

    /** The player is in no world until the server places it. */
    public Player(String name) {
        super(EntityType.PLAYER, null, 20);
        this.name = name;
        uid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uid; }
    public String getDisplayName() { return name; }
    public Location getBedSpawnLocation() { return null; }
    public int getFoodLevel() { return 20; }
    public float getSaturation() { return 5; }
    public float getExhaustion() { return 0; }
    public int getRemainingAir() { return 300; }
    public int getLevel() { return 0; }
    public float getExp() { return 0; }
    public boolean isSneaking() { return false; }
    public boolean isSprinting() { return false; }
    public boolean isFlying() { return false; }
    public boolean isSleeping() { return false; }
    public boolean isInsideVehicle() { return false; }

    /** Everything sent to this player so far, formatting codes included. */
    public List<String> getMessages() { return messages; }

    public void sendMessage(String message) {
        messages.add(message);
        // Formatting codes are dropped from the console copy only.
        System.out.println("<" + name + "> " + message.replaceAll("\u00a7.", ""));
    }

    public void sendMessage(String[] lines) {
        for (String line : lines)
            sendMessage(line);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("<" + name + "> hears " + sound + " (volume " + volume + ", pitch " + pitch + ")");
    }

    @Override
    public String toString() {
        return name;
    }
}
