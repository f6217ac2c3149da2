// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/** A world with its own clock, spawn point and the entities in it. */
public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    /** Ticks in one day, after which the time of day starts again at 0. */
    public static final long DAY = 24000;

    private final String name;
    private final UUID uid;
    private final long seed = new Random().nextLong();
    private final Environment environment;
    private final List<Entity> entities = new CopyOnWriteArrayList<Entity>();
    private long fullTime;
    private Location spawn;

    public World(String name, Environment environment) {
        this.name = name;
        // As a server keeps it with the world, the same name has the same UID in every run.
        uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.environment = environment;
        spawn = new Location(this, 0, 64, 0);
    }

    public String getName() { return name; }
    public UUID getUID() { return uid; }
    public long getFullTime() { return fullTime; }
    public long getTime() { return fullTime % DAY; }
    public Environment getEnvironment() { return environment; }
    public WorldType getWorldType() { return WorldType.NORMAL; }
    public long getSeed() { return seed; }
    public Difficulty getDifficulty() { return Difficulty.NORMAL; }
    public boolean getPVP() { return true; }
    public int getSeaLevel() { return 63; }
    public Location getSpawnLocation() { return spawn; }

    public void setSpawnLocation(int x, int y, int z) {
        spawn = new Location(this, x, y, z);
    }

    /** The live list: entities add and remove themselves as they move. */
    public List<Entity> getEntities() { return entities; }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<Player>();
        for (Entity entity : entities)
            if (entity instanceof Player)
                players.add((Player) entity);
        return players;
    }

    void tick() {
        fullTime++;
    }
}
