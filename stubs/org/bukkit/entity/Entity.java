// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/** An entity in a world; it joins the world it is placed in and leaves it when moved or removed. */
public class Entity {

    private final UUID uid = UUID.randomUUID();
    private final EntityType type;
    private Location location;

    /** A null location leaves the entity in no world until it is teleported. */
    public Entity(EntityType type, Location location) {
        this.type = type;
        if (location != null)
            teleport(location);
    }

    public UUID getUniqueId() { return uid; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location to) {
        remove();
        location = to;
        to.getWorld().getEntities().add(this);
        return true;
    }

    /** Takes the entity out of its world; it keeps its last location. */
    public void remove() {
        if (location != null)
            location.getWorld().getEntities().remove(this);
    }

    /** The other entities of this world inside the box reaching x, y and z from this one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<Entity>();
        for (Entity other : getWorld().getEntities()) {
            Location at = other.getLocation();
            if (other != this && Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z)
                nearby.add(other);
        }
        return nearby;
    }

    @Override
    public String toString() {
        return type.name();
    }
}
