// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();
}
