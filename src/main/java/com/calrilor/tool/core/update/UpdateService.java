package com.calrilor.tool.core.update;

import com.calrilor.tool.core.ApplicationSettings;
import com.calrilor.tool.core.PlentyText;
import com.calrilor.tool.core.handler.TrayHandler;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.NodeList;

/**
 * Compares the newest version of the update descriptor with the running one. The descriptor is an
 * XML file whose {@code entry} elements name a version in their {@code newVersion} attribute.
 */
public class UpdateService {

    private static final Logger logger = LogManager.getLogger("CalriLor");
    private static final UpdateService instance = new UpdateService();

    public static UpdateService getInstance() {
        return instance;
    }

    /**
     * Checks the descriptor, up to the given number of tries; no URL, no check.
     *
     * @return the newer version, or null when there is none
     */
    public String checkForUpdates(int attempts) {
        String updateUrl = ApplicationSettings.getUpdateXMLPath();
        if (updateUrl == null || updateUrl.isEmpty()) {
            return null;
        }
        for (int attempt = 1; attempt <= attempts; attempt++) {
            try (InputStream stream = new URL(updateUrl).openStream()) {
                NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
                        .getElementsByTagName("entry");
                String running = ApplicationSettings.getApplicationVersion();
                String newest = running;
                for (int i = 0; i < entries.getLength(); i++) {
                    String version = entries.item(i).getAttributes().getNamedItem("newVersion").getNodeValue();
                    if (compareVersions(version, newest) > 0) {
                        newest = version;
                    }
                }
                if (newest.equals(running)) {
                    return null;
                }
                logger.info("New version available: {}", newest);
                TrayHandler.getInstance().displayMessage(MessageFormat.format(PlentyText.getString("updateAvailable"), newest));
                return newest;
            } catch (Exception e) {
                logger.error("Update check {} of {} failed: {}", attempt, attempts, ExceptionUtils.getStackTrace(e));
            }
        }
        return null;
    }

    /**
     * Repeats the check once a day.
     */
    public void initUpdateScheduler() {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        });
        scheduler.scheduleAtFixedRate(() -> checkForUpdates(2), 1, 1, TimeUnit.DAYS);
    }

    /**
     * Compares dotted versions number by number; missing numbers count as 0.
     */
    private static int compareVersions(String first, String second) {
        String[] firstParts = first.split("\\D+");
        String[] secondParts = second.split("\\D+");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            int difference = Integer.compare(i < firstParts.length ? Integer.parseInt(firstParts[i]) : 0,
                    i < secondParts.length ? Integer.parseInt(secondParts[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }
}
