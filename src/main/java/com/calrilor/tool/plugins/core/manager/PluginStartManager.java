/*
 * Builds one class loader over every jar in the plugins directory and registers each
 * PrinterCommunicator it yields with PrinterService. Any exception, from an unreadable directory
 * to a failing plugin, is logged and stops the remaining registrations.
 */
package com.calrilor.tool.plugins.core.manager;

import com.calrilor.tool.core.ApplicationSettings;
import com.calrilor.tool.services.printers.PrinterService;
import com.calrilor.tool.services.printers.communicator.PrinterCommunicator;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads the printer plugins: jars in the Plugins directory that list a PrinterCommunicator for
 * java.util.ServiceLoader.
 */
public class PluginStartManager {

    private static final Logger logger = LogManager.getLogger("CalriLor");

    public static void startActivePlugins() {
        try {
            File[] jars = new File(ApplicationSettings.getPluginsDirectory()).listFiles((dir, name) -> name.endsWith(".jar"));
            List<URL> urls = new ArrayList<>();
            for (File jar : jars) {
                urls.add(jar.toURI().toURL());
            }
            // The application's loader is the parent, so plugin classes resolve
            // PrinterCommunicator to the same type the host uses.
            ClassLoader classLoader = new URLClassLoader(urls.toArray(new URL[0]), PluginStartManager.class.getClassLoader());
            // ServiceLoader instantiates providers lazily while iterating, so each plugin is
            // created and registered before the next is loaded.
            for (PrinterCommunicator printerCommunicator : ServiceLoader.load(PrinterCommunicator.class, classLoader)) {
                logger.info("Start plugin {}", printerCommunicator.getPrinterPluginName());
                PrinterService.getInstance().addPrinterPlugin(printerCommunicator);
            }
        } catch (Exception e) {
            logger.error(ExceptionUtils.getStackTrace(e));
        }
    }
}
