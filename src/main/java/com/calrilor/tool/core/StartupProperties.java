/*
 * Holds key-value settings read from startup.properties in the directory
 * SystemProperties.getConfigDir returns, through one eagerly created instance. Until
 * readProperties succeeds the table is empty, so every getProperty call yields its default.
 */
package com.calrilor.tool.core;

import com.calrilor.tool.core.legacy.SystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Settings from startup.properties in the identifier directory.
 */
public class StartupProperties {

    private static final Logger logger = LogManager.getLogger("CalriLor");
    private static final StartupProperties instance = new StartupProperties();
    private final Properties properties = new Properties();

    public static StartupProperties getInstance() {
        return instance;
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Loads startup.properties; false when it is missing or unreadable.
     */
    public boolean readProperties() {
        // Loading into the same Properties object adds and overwrites keys, so a second call
        // merges files rather than replacing them. A missing file raises FileNotFoundException, an
        // IOException, and lands in the catch.
        try (InputStream stream = new FileInputStream(SystemProperties.getInstance().getConfigDir() + File.separator + "startup.properties")) {
            properties.load(stream);
            return true;
        } catch (IOException e) {
            logger.debug(e.getMessage());
            return false;
        }
    }
}
