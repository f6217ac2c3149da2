/*
 * Queues log rows from any thread and inserts them through one prepared statement per flush. The
 * constructor schedules writeLog off the main thread every period ticks for the life of the
 * plugin; the owning Logger supplies the plugin, connections and the name used in errors. Each
 * flush handles at most the items counted at its start, so items added during a write wait for the
 * next run.
 */
package org.alvaria.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Server;
import org.alvaria.AlvaRia;

public class LogBuffer<E extends LogItem> {

    protected Logger logger; // to get database and plugin
    protected String insert;
    protected AbstractQueue<E> buffer;

    public LogBuffer(Logger parent, final String sql, int period) {
        logger = parent;
        insert = sql;

        // ConcurrentLinkedQueue allows access from multiple concurrent threads
        buffer = new ConcurrentLinkedQueue<E>();
        
        Runnable task = new Runnable() {
                public void run() {
                    writeLog();
                }
            };

        AlvaRia alvaria = logger.getPlugin();
        Server server = alvaria.getServer();
        // The first run comes after one period, and then one every period; 100 ticks is about 5
        // seconds at the nominal 20 ticks per second.
        server.getScheduler().runTaskTimerAsynchronously(alvaria, task, period, period);
    }

    public void add(E item) {
        buffer.add(item);
    }

    public void writeLog() {
        // Taken once so that items added during the loop don't keep it running.
        int eventsToWrite = buffer.size();
        if (eventsToWrite > 0) {
            Connection conn = null;
            PreparedStatement statement = null;
            E item = null;
            try {
                try {
                    conn = logger.getPlugin().getConnection();
                    statement = conn.prepareStatement(insert);
                    for(; eventsToWrite>0; --eventsToWrite) {
                        item = buffer.poll();
                        // The queue can be emptied by another flush running at the same time, such
                        // as stopLog alongside the timer.
                        if (item == null)
                            break;
                        item.setValues(statement);
                        // One executeUpdate per item with no transaction, so rows written before
                        // an error stay written.
                        statement.executeUpdate();
                        // Cleared after each success so that the catch re-queues only the item
                        // that failed.
                        item = null;
                    }
                } finally {
                    if (statement != null)
                        statement.close();
                    if (conn != null)
                        conn.close();
                }
            } catch (SQLException e) {
                // The row that failed goes back on the queue for the next flush.
                if (item != null)
                    buffer.add(item);
                System.out.println(logger.getName()+" error writing to database");
                e.printStackTrace();
            }
        }
    }
}
