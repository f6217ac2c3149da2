// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit;

public enum Material {
    AIR, COAL, IRON_INGOT, IRON_ORE, LOG, NETHER_STALK, STONE, WOODEN_DOOR, WORKBENCH
}
