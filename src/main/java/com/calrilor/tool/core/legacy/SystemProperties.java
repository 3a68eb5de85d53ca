/*
 * Answers where the program runs and on which OS, through one shared instance; the config
 * directory is the same caches directory ApplicationSettings creates, which also holds the SQLite
 * file.
 */
package com.calrilor.tool.core.legacy;

import com.calrilor.tool.core.ApplicationSettings;

import org.apache.commons.lang3.SystemUtils;

/**
 * Directories and OS of the running program.
 */
public class SystemProperties {

    private static final SystemProperties instance = new SystemProperties();

    public static SystemProperties getInstance() {
        return instance;
    }

    public String getApplicationDir() {
        return SystemUtils.USER_DIR;
    }

    public String getConfigDir() {
        return ApplicationSettings.createAndGetCachesDirectoryWithIdentifier();
    }

    public boolean isOsWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }
}
