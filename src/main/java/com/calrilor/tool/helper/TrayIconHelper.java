/*
 * Picks and loads the tray icon image from the classpath by operating system, main monitor density
 * and system dark mode. On macOS a retina main monitor gets a 32x32 monochrome icon and other
 * monitors a 16x16 one, the inverted file in dark mode. Windows gets a 16x16 two-tone icon chosen
 * by theme, and any other system the 32x32 colour icon whatever the theme. Read failures are
 * logged and give null.
 */
package com.calrilor.tool.helper;

import java.awt.Image;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TrayIconHelper {

    private static Logger logger = LogManager.getLogger("CalriLor");

    private static final String ICONS_BASE_PATH = "/icons/";

    private static final String MONOCHROME_TRAY_ICON_16x16 = ICONS_BASE_PATH + "plentyBase_16x16_monochrome.png";
    private static final String MONOCHROME_TRAY_ICON_32x32 = ICONS_BASE_PATH + "plentyBase_32x32_monochrome.png";

    private static final String MONOCHROME_INVERTED_TRAY_ICON_16x16 = ICONS_BASE_PATH + "plentyBase_16x16_monochrome_inverted.png";
    private static final String MONOCHROME_INVERTED_TRAY_ICON_32x32 = ICONS_BASE_PATH + "plentyBase_32x32_monochrome_inverted.png";

    private static final String TRAY_ICON_16x16_WHITE_BLACK = ICONS_BASE_PATH + "plentyBase_16x16_white_black.png";
    private static final String TRAY_ICON_16x16_BLACK_WHITE = ICONS_BASE_PATH + "plentyBase_16x16_black_white.png";

    private static final String TRAY_ICON_32x32 = ICONS_BASE_PATH + "plentyBase_32x32.png";

    /**
     * Read once when the class loads, so a theme change while the program runs is not seen by
     * later calls.
     */
    private static final boolean isSystemDarkMode = MonitorHelper.isSystemDarkMode();

    public static Image getTrayIcon()
    {
        // Stays null if reading fails, so callers must handle a null image.
        Image trayImage = null;

        try
        {
            if(SystemUtils.IS_OS_MAC)       // OSX
            {
                if(MonitorHelper.isMainMonitorRetina())
                {
                    if(isSystemDarkMode)
                    {
                        // If the icon is missing from the classpath, getResource returns null.
                        // ImageIO.read then throws IllegalArgumentException, which the
                        // IOException catch does not handle. Read from a URL, ImageIO closes
                        // the stream it opens.
                        trayImage = ImageIO.read(TrayIconHelper.class.getResource(MONOCHROME_INVERTED_TRAY_ICON_32x32));
                    }
                    else
                    {
                        trayImage = ImageIO.read(TrayIconHelper.class.getResource(MONOCHROME_TRAY_ICON_32x32));
                    }
                }
                else
                {
                    if(isSystemDarkMode)
                    {
                        trayImage = ImageIO.read(TrayIconHelper.class.getResource(MONOCHROME_INVERTED_TRAY_ICON_16x16));
                    }
                    else
                    {
                        trayImage = ImageIO.read(TrayIconHelper.class.getResource(MONOCHROME_TRAY_ICON_16x16));
                    }
                }
            }
            else if(SystemUtils.IS_OS_WINDOWS)      // Windows
            {
                if(isSystemDarkMode)
                {
                    // The white_black file is used in dark mode and the black_white file
                    // otherwise.
                    trayImage = ImageIO.read(TrayIconHelper.class.getResource(TRAY_ICON_16x16_WHITE_BLACK));
                }
                else
                {
                    trayImage = ImageIO.read(TrayIconHelper.class.getResource(TRAY_ICON_16x16_BLACK_WHITE));
                }
            }
            else        // Linux and all other possible OS
            {
                trayImage = ImageIO.read(TrayIconHelper.class.getResource(TRAY_ICON_32x32));
            }

            return trayImage;
        }
        catch (IOException e)
        {
            // Only IOException is caught here; it is logged and null is returned below.
            logger.error(ExceptionUtils.getStackTrace(e));
        }

        return null;
    }
}
