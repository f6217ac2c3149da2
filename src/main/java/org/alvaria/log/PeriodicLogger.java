/*
 * Base class for loggers that sample on the main server thread. The constructor schedules a
 * repeating task with no initial delay that calls logTick every period ticks, but only while
 * logging is on, for the life of the plugin.
 */
package org.alvaria.log;

import org.alvaria.AlvaRia;

public abstract class PeriodicLogger extends Logger {

    protected int period;

    /**
     * 20 ticks, once a second at the nominal rate.
     */
    public static final int DEFAULT_LOG_PERIOD = 20;

    public PeriodicLogger(AlvaRia mc, int p) {
        super(mc);
        period = p;
        scheduleTask(period, new Runnable() {
            public void run() {
                if (logging)
                    logTick();
            }
        });
    }

    protected void scheduleTask(int start, int period, Runnable task) {
        alvaria.getServer().getScheduler().scheduleSyncRepeatingTask(
            alvaria, task, start, period);
    }

    protected void scheduleTask(int period, Runnable task) {
        scheduleTask(0, period, task);
    }

    protected abstract void logTick();
}
