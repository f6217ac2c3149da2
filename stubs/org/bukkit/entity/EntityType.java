// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, DROPPED_ITEM, ZOMBIE, SHEEP
}
