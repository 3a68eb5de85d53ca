/*
 * Formats the current local time with one shared formatter, which is immutable and so usable from
 * any thread; HH gives a 24-hour clock.
 */
package com.calrilor.tool.helper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DateHelper {

    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern(DATE_PATTERN);

    /**
     * @return the current local time as "yyyy-MM-dd HH:mm:ss"
     */
    public static String getFormattedCurrentDateString() {
        return LocalDateTime.now().format(FORMATTER);
    }
}
