/*
 * Parses the command line into the shared PlentyArguments singleton, then starts the application
 * in a fixed order. That order is properties, log level, port check, update scheduling, server
 * creation, database setup, plugins, tray, test page, tables and optional printer preload. After
 * that it starts the server, launches background cleanup and update threads, and hands the main
 * thread to the worker queue. The static server field is written once during startup and read by
 * other classes through getActiveServer.
 */
package com.calrilor.tool;

import com.beust.jcommander.JCommander;
import com.calrilor.tool.core.ApplicationSettings;
import com.calrilor.tool.core.StartupProperties;
import com.calrilor.tool.core.arguments.PlentyArguments;
import com.calrilor.tool.core.db.SqliteHelper;
import com.calrilor.tool.core.handler.TrayHandler;
import com.calrilor.tool.core.update.UpdateService;
import com.calrilor.tool.plugins.core.manager.PluginStartManager;
import com.calrilor.tool.server.rest.PlentyRestServer;
import com.calrilor.tool.services.printers.helper.PlentyPrinterJavaHelper;
import com.calrilor.tool.services.printers.history.service.PrintHistoryService;
import com.calrilor.tool.services.printers.queue.MainThreadWorkerQueue;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.eclipse.jetty.server.Server;

public class PlentyTool {

    /**
     * Logger name shared with ApplicationSettings, so both classes write to the same logger.
     */
    private static final Logger logger = LogManager.getLogger("CalriLor");
    /**
     * Stays null until startupApplication creates the server; the shutdown helpers in
     * ApplicationSettings read it through getActiveServer.
     */
    private static Server server;

    /**
     * Main function. Handles the aguments (commandline) and
     * start the application.
     *
     * @param args
     */
    public static void main(String[] args) {

        // Must run first because every startup step reads flags from the PlentyArguments singleton
        // that parsing fills.
        handleArguments(args);
        startupApplication();

    }

    /**
     * handle arguments
     *
     * @param args
     */
    private static void handleArguments(String args[]) {

        JCommander jCommander = new JCommander(PlentyArguments.getInstance());
        // JCommander throws on unknown or malformed options, which ends main before any startup
        // step runs.
        jCommander.parse(args);

        if (PlentyArguments.getInstance().isHelp()) {
            // Usage is printed but startup still continues afterwards.
            jCommander.usage();
        }
    }

    /**
     * Start server application
     */
    private static void startupApplication() {

        logger.info("Start Base");

        // read properties
        if (!PlentyArguments.getInstance().isNoProp()) {
            // Skipped entirely when the noProp flag is given; a failed read is only logged and
            // startup goes on.
            if (StartupProperties.getInstance().readProperties()) {
                logger.info("Properties loaded!");
            } else {
                logger.error("Could not load properties!");
            }
        }

        // The root logger is switched off unless the property holds something other than "false".
        // This check runs after readProperties above.
        if (StartupProperties.getInstance().getProperty("enableRootLoger", "false").equals("false")) {
            Configurator.setRootLevel(Level.OFF);
        }

        logger.info(ApplicationSettings.getSystemLog());

        // check for open ports
        if (!ApplicationSettings.checkForOpenPorts()) {
            // Exits with status 0 before any server object exists when the HTTPS port, or the HTTP
            // port if enabled, is taken.
            System.exit(0);
        }

        //Without running update check if running headless
        if(!ApplicationSettings.isRunningHeadless() && PlentyArguments.getInstance().isCheckUpdatesAutomatically()){
            // Needs both a display and the automatic-update flag; the same pair gates the one-off
            // update check further down.
            UpdateService.getInstance().initUpdateScheduler();
        }

        //Create server
        server = PlentyRestServer.getInstance().getServer();

        // set journal mode
        SqliteHelper.setPragmaJournalMode();

        // The plugins, tray and tables steps below all come after the server object exists but
        // before it is started.
        logger.info("Start plugins");
        // start plugins
        PluginStartManager.startActivePlugins();
        // start systray
        new Thread(TrayHandler::getInstance).start();
        // copy PDF test page
        ApplicationSettings.copyPDFTestPageToTempDir();
        // create database tables
        SqliteHelper.createTables();

        if (StartupProperties.getInstance().getProperty("base.printer.preload", "true").equals("true")) {
            // The default is "true" and any other property value skips the preload; it runs on its
            // own thread so startup does not wait for it.
            new Thread(PlentyPrinterJavaHelper::initPrinterDataList).start();
        }

        //run server
        try {
            logger.info("Start server");
            // A start failure is only logged, so startup still reaches the cleanup threads and the
            // worker queue.
            server.start();
            logger.info("Start server - Finished");
        } catch (Exception e) {
            logger.error(ExceptionUtils.getStackTrace(e));
        }

        // Both cleanups run in the background after the server start has been attempted.
        new Thread(ApplicationSettings::clearUpDownloadDirectory).start();
        new Thread(PrintHistoryService::clearUpPrintHistory).start();

        if(!ApplicationSettings.isRunningHeadless() && PlentyArguments.getInstance().isCheckUpdatesAutomatically()){
            new Thread(() -> UpdateService.getInstance().checkForUpdates(2)).start();
        }

        logger.info("Start Base - Done");

        // Last startup step; it runs on the main thread.
        MainThreadWorkerQueue.handleQueue();
    }

    /**
     * Return active server instance
     *
     * @return return active server or null
     */
    public static Server getActiveServer() {
        // Returns null before startupApplication has assigned the server.
        if (server != null) {
            return server;
        }
        return null;
    }
}
