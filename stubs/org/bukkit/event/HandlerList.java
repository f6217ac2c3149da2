// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event;

import org.bukkit.plugin.RegisteredListener;

/** The handlers an event was passed to, in the order they ran. */
public class HandlerList {

    private final RegisteredListener[] listeners;

    public HandlerList(RegisteredListener[] listeners) {
        this.listeners = listeners;
    }

    public RegisteredListener[] getRegisteredListeners() { return listeners; }
}
