// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps each task with the tick it is due at and its period; the server runs what is due, one
 * tick at a time. Asynchronous tasks run on the same thread, on their ticks.
 */
public class BukkitScheduler {

    private static class Task {
        final JavaPlugin plugin;
        final Runnable runnable;
        final long period;
        long due;

        Task(JavaPlugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new CopyOnWriteArrayList<Task>();
    private long currentTick;
    private int lastId;

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period);
    }

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    public int runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period);
    }

    /** A delay under one tick runs the task on the next tick; a period of 0 runs it once. */
    private int schedule(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(delay, 1), period));
        return ++lastId;
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** Runs one tick: each task that is due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.due > currentTick)
                continue;
            if (task.period > 0)
                task.due += task.period;
            else
                tasks.remove(task);
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                System.out.println("Task of " + task.plugin + " failed");
                e.printStackTrace();
            }
        }
    }
}
