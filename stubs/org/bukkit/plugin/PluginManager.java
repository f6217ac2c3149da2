// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Registers listeners and passes each event to every handler that takes it, by priority. */
public class PluginManager {

    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<RegisteredListener>();

    /** Registers each public method annotated @EventHandler that takes one event. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                listeners.add(new RegisteredListener(listener, method, handler.priority(), plugin));
        }
    }

    public void unregisterAll(JavaPlugin plugin) {
        listeners.removeIf(listener -> listener.getPlugin() == plugin);
    }

    public void callEvent(Event event) {
        // The sort is stable, so handlers of one priority run in the order they were registered.
        RegisteredListener[] handlers = listeners.stream()
            .filter(listener -> listener.handles(event))
            .sorted(Comparator.comparing(RegisteredListener::getPriority))
            .toArray(RegisteredListener[]::new);
        event.setHandlers(new HandlerList(handlers));
        for (RegisteredListener handler : handlers)
            handler.callEvent(event);
    }
}
