/*
 * Puts the program's icon in the system tray, created once on first getInstance, with the
 * application version as tooltip and an Exit menu item that runs ExitCommand. When no icon could
 * be added, trayIcon stays null and displayMessage quietly does nothing, so callers such as the
 * update check need no tray test of their own.
 */
package com.calrilor.tool.core.handler;

import com.calrilor.tool.core.ApplicationSettings;
import com.calrilor.tool.core.PlentyText;
import com.calrilor.tool.core.handler.commands.commands.ExitCommand;
import com.calrilor.tool.helper.TrayIconHelper;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The icon in the system tray, with the version as tooltip and an Exit item. Headless or without a
 * tray it does nothing.
 */
public class TrayHandler {

    private static Logger logger = LogManager.getLogger("CalriLor");
    private static TrayHandler instance;
    private TrayIcon trayIcon;

    public static synchronized TrayHandler getInstance() {
        if (instance == null) {
            instance = new TrayHandler();
        }
        return instance;
    }

    private TrayHandler() {
        // Returning early leaves trayIcon null; isRunningHeadless is checked first, so in a
        // headless run SystemTray is never queried.
        if (ApplicationSettings.isRunningHeadless() || !SystemTray.isSupported()) {
            logger.info("No system tray available");
            return;
        }
        PopupMenu menu = new PopupMenu();
        MenuItem exitItem = new MenuItem(PlentyText.getString("trayExit"));
        exitItem.addActionListener(e -> new ExitCommand().executeCommand(new String[0]));
        menu.add(exitItem);
        try {
            TrayIcon icon = new TrayIcon(TrayIconHelper.getTrayIcon(), ApplicationSettings.getApplicationVersion(), menu);
            icon.setImageAutoSize(true);
            SystemTray.getSystemTray().add(icon);
            // Assigned only after add succeeds, so a failed add leaves no icon that displayMessage
            // would use.
            trayIcon = icon;
        } catch (Exception e) {
            logger.error(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Shows a message at the tray icon, when there is one.
     */
    public void displayMessage(String message) {
        if (trayIcon != null) {
            trayIcon.displayMessage(null, message, TrayIcon.MessageType.INFO);
        }
    }
}
