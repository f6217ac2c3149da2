// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, WORKBENCH, FURNACE, BREWING
}
