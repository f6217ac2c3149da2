// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** One @EventHandler method of a listener, with the plug-in that registered it. */
public class RegisteredListener {

    private final Listener listener;
    private final Method method;
    private final EventPriority priority;
    private final JavaPlugin plugin;

    public RegisteredListener(Listener listener, Method method, EventPriority priority, JavaPlugin plugin) {
        this.listener = listener;
        this.method = method;
        this.priority = priority;
        this.plugin = plugin;
    }

    public JavaPlugin getPlugin() { return plugin; }
    public EventPriority getPriority() { return priority; }

    /** True when the handler takes this event's class or one of its superclasses. */
    public boolean handles(Event event) {
        return method.getParameterTypes()[0].isInstance(event);
    }

    /** A handler that throws is reported, as a server does, and the event goes on to the next. */
    public void callEvent(Event event) {
        try {
            method.invoke(listener, event);
        } catch (InvocationTargetException e) {
            System.out.println("Could not pass " + event.getEventName() + " to " + plugin);
            e.getCause().printStackTrace();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
