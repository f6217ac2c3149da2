// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event;

/** Handlers run in this order; MONITOR comes last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
