/*
 * Tests ApplicationSettings with options parsed into the shared PlentyArguments singleton: whether
 * the configured ports are free, how the application version is chosen, and which old downloads
 * get deleted. Every parse call reuses that same instance. A later parse therefore overwrites only
 * the options it names, and earlier values stay in place.
 */
package com.calrilor.tool.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beust.jcommander.JCommander;
import com.calrilor.tool.core.arguments.PlentyArguments;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;

class ApplicationSettingsTest {

    /**
     * A new JCommander wraps the singleton on each call, so only the options passed here change on
     * it.
     */
    private static void parse(String... args) {
        new JCommander(PlentyArguments.getInstance()).parse(args);
    }

    @Test
    void portCheckRefusesATakenPort() throws Exception {
        // Port 0 lets the OS pick a free port, and keeping the socket open holds that port, so the
        // check must report false while it is taken.
        try (ServerSocket taken = new ServerSocket(0)) {
            parse("--httpsPort", String.valueOf(taken.getLocalPort()));
            assertFalse(ApplicationSettings.checkForOpenPorts());
        }
        // After the socket closes, the HTTPS port and the HTTP port are both set to fixed numbers
        // that are expected to be free, and HTTP is enabled so that both ports are checked.
        parse("--httpsPort", "17431", "--enableHTTP", "--httpPort", "17430");
        assertTrue(ApplicationSettings.checkForOpenPorts());
    }

    @Test
    void versionPrefersOverrideThenRecordThenFallback() throws Exception {
        // The record file goes into the working directory, where getApplicationVersion is expected
        // to look; the finally block deletes it so a later run starts without it.
        File record = new File("install4j.version");
        try {
            // An empty override counts as no override, so with no record file the fallback
            // constant is expected.
            parse("--overwriteAppVersion", "");
            assertEquals(ApplicationSettings.FALLBACK_APP_VERSION, ApplicationSettings.getApplicationVersion());
            Files.writeString(record.toPath(), "1.8.5\n");
            assertEquals("1.8.5", ApplicationSettings.getApplicationVersion());
            // A non-empty override wins even though the record file still holds 1.8.5 at this
            // point.
            parse("--overwriteAppVersion", "2.0.0");
            assertEquals("2.0.0", ApplicationSettings.getApplicationVersionAsBean().getVersion());
        } finally {
            record.delete();
        }
    }

    @Test
    void clearUpDeletesOnlyOldPdfs() throws Exception {
        Path dir = Path.of(ApplicationSettings.getDownloadTempPath());
        // Eight days is past the seven-day limit used below, while new.pdf keeps its current
        // timestamp.
        long eightDaysAgo = DateUtils.addDays(new java.util.Date(), -8).getTime();
        File oldPdf = Files.writeString(dir.resolve("old.pdf"), "x").toFile();
        File oldText = Files.writeString(dir.resolve("old.txt"), "x").toFile();
        File newPdf = Files.writeString(dir.resolve("new.pdf"), "x").toFile();
        oldPdf.setLastModified(eightDaysAgo);
        oldText.setLastModified(eightDaysAgo);

        // Zero days is expected to turn cleanup off, so even the old PDF survives.
        parse("--clearUpDownloadsAfterDays", "0");
        ApplicationSettings.clearUpDownloadDirectory();
        assertTrue(oldPdf.exists());

        // With seven days only old.pdf qualifies: old.txt is old but not a PDF, and new.pdf is
        // fresh.
        parse("--clearUpDownloadsAfterDays", "7");
        ApplicationSettings.clearUpDownloadDirectory();
        assertFalse(oldPdf.exists());
        assertTrue(oldText.exists() && newPdf.exists());
    }
}
