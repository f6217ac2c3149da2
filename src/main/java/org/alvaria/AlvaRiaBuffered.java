package org.alvaria;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.alvaria.log.ItemLogger;
import org.alvaria.log.PlayerBoxLogger;
import org.alvaria.log.WorldLogger;

/**
 * Plugin variant that hands out connections from a Tomcat JDBC pool. Loggers are created and
 * started after the pool is configured, and stopped before it is closed.
 */
public class AlvaRiaBuffered extends AlvaRia {
  
  /** Plugin name. */
  public static final String ALVARIA = "alvaria";
  
  /** Alvaria version. */
  public static final String VERSION = "0.2.3";
  
  /** Console logging. */
  protected Logger console;
  
  /** Things logged. */
  protected List<org.alvaria.log.Logger> loggers;
  
  /** Pool of connections. */
  protected DataSource dataSource;
  
  // db config
  protected static final String HOST = "localhost";
  protected static final String DATABASE = "alvaria";
  protected static final String URL = "jdbc:mysql://" + HOST + "/" + DATABASE;
  protected static final String USER = "alvaria";
  // The password is read from alvaria-config.pwd (AlvaRia.PASSWORD) in the config file.
  protected static final String DRIVER = "com.mysql.jdbc.Driver";
  protected static final String TEST_QUERY = "select 1";

  // connection pool config
  protected static final int POOL_INIT = 5;
  protected static final int POOL_MAX = 10;
  protected static final int POOL_MAX_IDLE = 5;
  protected static final int POOL_MIN_IDLE = 2;
  
  /** Open the database and instantiate and start loggers. */
  @Override
  public void onEnable() {
    console = getLogger();
    loggers = new ArrayList<org.alvaria.log.Logger>();
    // The config is read first, for the password. The pool is set up before any logger is built
    // or started, so a logger that writes on start finds a data source.
    loadConfig();
    openDatabase();
    WorldLogger world = new WorldLogger(this);
    info("alvaria v" + VERSION);
    loggers.add(world);
    PlayerBoxLogger box = new PlayerBoxLogger(this);
    loggers.add(box);
    loggers.add(new ItemLogger(this));
    
    // Loggers start only after all are added, in the order they were added.
    Iterator<org.alvaria.log.Logger> itr = loggers.iterator();
    while (itr.hasNext())
      itr.next().start();
    
    console.info(ALVARIA + " v" + VERSION + " enabled");
  }
  
  @Override
  public void onDisable() {
    // Loggers stop before the pool closes; after closeDatabase, getConnection returns null.
    Iterator<org.alvaria.log.Logger> itr = loggers.iterator();
    while (itr.hasNext())
      itr.next().stop();
    closeDatabase();
    console.info(ALVARIA + " v" + VERSION + " disabled.");
  }
  
  @Override
  protected void openDatabase() {
    info("Connecting to database...");
    
    // Tomcat JDBC connection pool
    String db = URL + "?user=" + USER + "&password=" + getConfig(PASSWORD);
    try {
      dataSource = new DataSource();
      dataSource.setUrl(URL);
      dataSource.setUsername(USER);
      dataSource.setPassword(getConfig(PASSWORD));
      dataSource.setDriverClassName(DRIVER);
      
      // At most 10 connections are active at once. 5 are opened at first, and the idle count is
      // kept between 2 and 5.
      dataSource.setInitialSize(POOL_INIT);
      dataSource.setMaxActive(POOL_MAX);
      dataSource.setMaxIdle(POOL_MAX_IDLE);
      dataSource.setMinIdle(POOL_MIN_IDLE);
      
      // Query the pool uses to validate a connection.
      dataSource.setValidationQuery(TEST_QUERY);
      
      info("Connected to database '" + DATABASE + "' on " + HOST);
    } catch (Exception e) {
      info("Error connecting to database");
      e.printStackTrace();
    }
  }
  
  /**
   * Returns result of getConnection() on data source for connection pool.
   * 
   * @return connection from pool
   * @throws SQLException problem getting connection
   */
  @Override
  public Connection getConnection() throws SQLException {
    // Before the pool is opened or after it is closed, callers get null here rather than an
    // exception.
    if (dataSource != null)
      return dataSource.getConnection();
    else
      return null;
  }
  
  @Override
  protected void closeDatabase() {
    // Clearing the field makes a second call a no-op.
    if (dataSource != null) {
      dataSource.close();
      dataSource = null;
      info("Connection to database closed");
    }
  }
  
  // logs to console
  
  @Override
  public void info (String msg) {
    console.info(msg);
  }

}
