/*
 * Queries desktop settings by running OS tools and reading the default screen's transform; a
 * command that cannot run reduces to false.
 */
package com.calrilor.tool.helper;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the desktop's dark mode and the scale of the main screen.
 */
public class MonitorHelper {

    private static Logger logger = LogManager.getLogger("CalriLor");

    /**
     * Dark mode as macOS or Windows set it; false elsewhere.
     */
    public static boolean isSystemDarkMode() {
        if (SystemUtils.IS_OS_MAC) {
            // In light mode the key is absent and the command prints an error instead, which
            // runCommand returns because stderr is merged, and which lacks "Dark".
            return runCommand("defaults", "read", "-g", "AppleInterfaceStyle").contains("Dark");
        } else if (SystemUtils.IS_OS_WINDOWS) {
            // AppsUseLightTheme holds 0x0 when apps use the dark theme and 0x1 for light.
            return runCommand("reg", "query", "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Themes\\Personalize",
                    "/v", "AppsUseLightTheme").contains("0x0");
        }
        return false;
    }

    public static boolean isMainMonitorRetina() {
        // Checked first because querying screens in a headless JVM throws HeadlessException.
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        // A scale above 1, such as 2.0 at 200 percent, counts as a high-density screen.
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getDefaultTransform().getScaleX() > 1;
    }

    /**
     * Reads the process output until the stream closes and returns it; an IOException, such as a
     * missing tool, gives the empty string.
     */
    private static String runCommand(String... command) {
        try (InputStream stream = new ProcessBuilder(command).redirectErrorStream(true).start().getInputStream()) {
            return IOUtils.toString(stream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.error(ExceptionUtils.getStackTrace(e));
            return "";
        }
    }
}
