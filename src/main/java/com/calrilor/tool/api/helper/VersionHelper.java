/*
 * Returns the operating system version as the running JVM reports it.
 */
package com.calrilor.tool.api.helper;

import org.apache.commons.lang3.SystemUtils;

public class VersionHelper {

    public static String getOsVersion() {
        return SystemUtils.OS_VERSION;
    }
}
