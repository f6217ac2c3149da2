// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.configuration;

/** Thrown when a configuration file is not valid YAML or not a map of keys. */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
