// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.entity;

public interface AnimalTamer {
    String getName();
}
