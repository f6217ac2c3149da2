/*
 * Sets the plugin up on enable by reading a YAML config from a fixed path and filling in defaults
 * for any missing database keys. It then builds a pooled MySQL DataSource from those keys and
 * creates the spawn manager, the survey manager if enabled, and the loggers. Config must load
 * before the database opens and before any manager calls getConfig. Other classes get pooled
 * connections through getConnection, and chat writes and lookups go through thin methods that
 * delegate to the chat and player loggers. On disable the loggers stop before the pool closes, so
 * final flushes can still get connections.
 */
package org.alvaria;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.alvaria.log.ChatLogger;
import org.alvaria.log.ItemEventLogger;
import org.alvaria.log.PlayerBoxLogger;
import org.alvaria.log.PlayerEventLogger;
import org.alvaria.log.WorldLogger;
import org.alvaria.survey.SurveyManager;

public class AlvaRia extends JavaPlugin {

    protected Logger console;
    /**
     * Filled by initialiseLoggers and walked in insertion order by both start and stop.
     */
    protected List<org.alvaria.log.Logger> loggers;
    protected YamlConfiguration config;
    protected ChatLogger chatLogger;
    protected PlayerEventLogger playerLogger;
    protected DataSource dataSource;

    public static final String ALVARIA = "alvaria";
    public static final String VERSION = "0.3.1";
    /**
     * A relative path, so it resolves against the server process's working directory.
     */
    public static final String CONFIG = "plugins/alvaria/config.yml";
    
    protected static final String HOST = "host";
    protected static final String DATABASE = "db";
    protected static final String USER = "user";
    protected static final String PASSWORD = "pwd";
    
    protected static final String DEFAULT_HOST = "localhost";
    protected static final String DEFAULT_DATABASE = ALVARIA;
    protected static final String DEFAULT_USER = ALVARIA;
    protected static final String DEFAULT_PASSWORD = "";
    protected static final String DRIVER = "com.mysql.jdbc.Driver";
    protected static final String TEST_QUERY = "select 1";

    protected static final String URL_PREFIX = "jdbc:mysql://";
    protected static final String URL_SEPARATOR = "/";
    protected static final String URL_SUFFIX = "?autoReconnect=true";
    
    /**
     * Database keys sit under this section, so "host" is stored as alvaria-config.host.
     */
    protected static final String CONFIG_PREFIX = "alvaria-config.";

    /**
     * Parallel to configValues: index i of one pairs with index i of the other, so both arrays
     * must keep the same length and order.
     */
    protected static final String[] configKeys = { HOST, DATABASE, USER, PASSWORD };
    protected static final String[] configValues = {
        DEFAULT_HOST, DEFAULT_DATABASE, DEFAULT_USER, DEFAULT_PASSWORD
    };

    /**
     * A full path rather than a name relative to CONFIG_PREFIX, so onEnable reads it with
     * config.getString instead of getConfig.
     */
    protected static final String SURVEY_FLAG = "alvaria-config.survey";

    /**
     * Sizes of the Tomcat JDBC pool: 5 connections opened at start, at most 10 in use, and between
     * 2 and 5 kept idle.
     */
    protected static final int POOL_INIT = 5;
    protected static final int POOL_MAX = 10;
    protected static final int POOL_MAX_IDLE = 5;
    protected static final int POOL_MIN_IDLE = 2;

    @Override
    public void onEnable() {
        console = getLogger();
        loggers = new ArrayList<org.alvaria.log.Logger>();
        // Must run before openDatabase, whose URL and credentials come from the config.
        loadConfig();
        openDatabase();
        initialiseSpawnManager();
        String survey = config.getString(SURVEY_FLAG);
        // Only the text "true", in any letter case, enables the survey; a missing key leaves it
        // off.
        if (survey != null && survey.equalsIgnoreCase("true"))
        	initialiseSurveyManager();
        // Runs last, after the data source exists, because the loggers write through
        // getConnection.
        initialiseLoggers();


        console.info(ALVARIA + " v" + VERSION + " enabled");

    }

    protected void initialiseSpawnManager() {
        new SpawnManager(this);
    }

    protected void initialiseSurveyManager() {
        SurveyManager survey = new SurveyManager(this);
        // getCommand returns null for a command not declared in the plugin descriptor, so these
        // three commands must be declared there.
        getCommand("diary").setExecutor(survey);
        getCommand("done").setExecutor(survey);
        getCommand("reset").setExecutor(survey);
        info("started player survey");
    }

    protected void initialiseLoggers() {
        WorldLogger world = new WorldLogger(this);
        loggers.add(world);

        // playerLogger and chatLogger registered as Listeners
        loggers.add(playerLogger = new PlayerEventLogger(this));
        loggers.add(new PlayerBoxLogger(this));
        loggers.add(chatLogger = new ChatLogger(this));
        loggers.add(new ItemEventLogger(this));

        // Logger.start is guarded by the logging flag, so starting a logger twice has no effect.
        Iterator<org.alvaria.log.Logger> itr = loggers.iterator();
        while (itr.hasNext())
            itr.next().start();
    }

    @Override
    public void onDisable() {
        // Loggers stop before closeDatabase so that a stopLog flush, such as ItemEventLogger's,
        // can still get connections.
        Iterator<org.alvaria.log.Logger> itr = loggers.iterator();
        while (itr.hasNext())
            itr.next().stop();
        closeDatabase();
        console.info(ALVARIA + " v" + VERSION + " disabled.");
    }

    /**
     * A missing file marks the config for saving. Read or parse errors are logged and loading
     * carries on, and any of the four keys still missing is then set to its default and saved.
     */
    protected void loadConfig() {
        boolean saveConfig = false;
        config = new YamlConfiguration();
        File f = new File(CONFIG);
        try {
            config.load(f);
        } catch (FileNotFoundException e1) {
            info("config.yml not found, generating new config file");
            saveConfig = true;
        } catch (IOException e2) {
            info("I/O error reading config.yml, using default values");
            e2.printStackTrace();
        } catch (InvalidConfigurationException e3) {
            info("invalid config.yml, using default values");
            e3.printStackTrace();
        }
        for (int i = 0; i < configKeys.length; ++i) {
            // Example: with no alvaria-config.db present, it sets that key to "alvaria" and the
            // file is saved afterwards.
            if (getConfig(configKeys[i]) == null) {
                config.set(CONFIG_PREFIX+configKeys[i], configValues[i]);
                saveConfig = true;
            }
        }
        if (saveConfig) {
            try {
                config.save(f);
            } catch (IOException e) {
                info("I/O error saving config.xml");
            }
        }
    }
    
    /**
     * Names are relative to "alvaria-config.", so "host" reads alvaria-config.host. Returns null
     * when the key is absent.
     */
    public String getConfig(String name) {
        return config.getString(CONFIG_PREFIX + name);
    }

    protected void openDatabase() {
        info("Connecting to database...");
        // Used only in the log messages below.
        String db = getConfig(DATABASE) + " on " + getConfig(HOST);
        try {
            dataSource = new DataSource();
            dataSource.setUrl(URL_PREFIX + getConfig(HOST)+ URL_SEPARATOR + getConfig(DATABASE) + URL_SUFFIX);
            dataSource.setUsername(getConfig(USER));
            dataSource.setPassword(getConfig(PASSWORD));
            dataSource.setDriverClassName(DRIVER);
            dataSource.setInitialSize(POOL_INIT);
            dataSource.setMaxActive(POOL_MAX);
            dataSource.setMaxIdle(POOL_MAX_IDLE);
            dataSource.setMinIdle(POOL_MIN_IDLE);
            // The pool runs this query to check that a connection still works.
            dataSource.setValidationQuery(TEST_QUERY);
            info("Connected to database " + db);
        } catch (Exception e) {
            info("Error connecting to database " + db);
            e.printStackTrace();
        }
    }

    public Connection getConnection() throws SQLException {
        // dataSource is null if openDatabase threw or after closeDatabase, so callers can get null
        // here.
        if (dataSource != null)
            return dataSource.getConnection();
        else
            return null;
    }

    /**
     * Java picks the overload from the argument's static type: a Player gets its world and
     * position logged, while the OfflinePlayer form below writes placeholder zeros.
     */
    public void logCommand(String type, Player player, String msg) {
        chatLogger.logChatEvent(type, player, msg);
    }
    
    public void logCommand(String type, OfflinePlayer player, String msg) {
        chatLogger.logChatEvent(type, player, msg);
    }
    
    /**
     * Delegates to the player logger, which exists only once initialiseLoggers has run.
     */
    public UUID getPlayerIDFromDB(String playerName) {
        return playerLogger.getLastPlayerID(playerName);
    }
    
    public int getLastDone(Player player) {
        // Gives -1 when no 'done' or 'reset' row is found or the lookup fails.
        return chatLogger.getLastDone(player);
    }

    protected void closeDatabase() {
        if (dataSource != null) {
            dataSource.close();
            // Nulling it makes later getConnection calls return null and a second close do
            // nothing.
            dataSource = null;
            info("Connection to database closed");
        }
    }

    public void info(String msg) {
        console.info(msg);
    }

}
