// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.event;

import org.bukkit.plugin.RegisteredListener;

public abstract class Event {

    private HandlerList handlers = new HandlerList(new RegisteredListener[0]);

    public String getEventName() { return getClass().getSimpleName(); }

    /** Empty until the plug-in manager has called the event. */
    public HandlerList getHandlers() { return handlers; }

    public void setHandlers(HandlerList handlers) { this.handlers = handlers; }
}
