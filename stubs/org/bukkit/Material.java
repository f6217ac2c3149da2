// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit;

public enum Material {
    AIR, BREWING_STAND, COAL, FURNACE, IRON_INGOT, IRON_ORE, NETHER_STALK, STONE, WOODEN_DOOR, WORKBENCH
}
