/*
 * Encodes a file's full contents as standard Base64 text, reading it all into memory at once, and
 * reports a read failure by logging it and returning null.
 */
package com.calrilor.tool.helper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Base64Helper {

    private static final Logger logger = LogManager.getLogger("CalriLor");

    /**
     * @return the file's bytes as Base64 text, or null if it can't be read
     */
    public static String encodeFileToBase64Binary(String filePath) {
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(filePath)));
        } catch (IOException e) {
            logger.error(ExceptionUtils.getStackTrace(e));
            return null;
        }
    }
}
