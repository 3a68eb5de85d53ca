/*
 * Tests three desktop services: the update check against a local XML descriptor, loading a plugin
 * jar compiled during the test into the printer lists, and the tray icon image. The update
 * location is set through the shared PlentyArguments singleton. The plugin test writes its jar
 * into the real plugins directory before PluginStartManager scans that directory.
 */
package com.calrilor.tool.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beust.jcommander.JCommander;
import com.calrilor.tool.core.ApplicationSettings;
import com.calrilor.tool.core.arguments.PlentyArguments;
import com.calrilor.tool.core.update.UpdateService;
import com.calrilor.tool.helper.TrayIconHelper;
import com.calrilor.tool.plugins.core.manager.PluginStartManager;
import com.calrilor.tool.services.printers.PrinterService;
import com.calrilor.tool.services.printers.helper.PlentyPrinterJavaHelper;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Update check, plugin loading and the tray icon.
 */
class DesktopServicesTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards.
     */
    @TempDir
    Path folder;

    @Test
    void updateCheckReportsOnlyNewerVersions() throws Exception {
        Path descriptor = folder.resolve("updates.xml");
        // The descriptor is given as a file URI, so the check reads it from disk; the file is
        // written only after parsing, before each check.
        new JCommander(PlentyArguments.getInstance()).parse("--update", descriptor.toUri().toString());
        Files.writeString(descriptor, "<updateDescriptor><entry newVersion=\"1.10.0\"/><entry newVersion=\"1.9.5\"/></updateDescriptor>");
        // 1.10.0 is expected over 1.9.5, so versions compare part by part and not as text, where
        // 1.9.5 would sort higher.
        assertEquals("1.10.0", UpdateService.getInstance().checkForUpdates(1));
        Files.writeString(descriptor, "<updateDescriptor><entry newVersion=\"1.8.9\"/></updateDescriptor>");
        // A descriptor offering only 1.8.9 yields null, meaning nothing newer is on offer.
        assertNull(UpdateService.getInstance().checkForUpdates(1));
    }

    @Test
    void pluginJarIsLoadedIntoThePrinterList() throws Exception {
        // The source sits in a folder named after its package, so javac writes
        // test/TestPlugin.class next to it, which is the path read below.
        Path source = Files.createDirectories(folder.resolve("test")).resolve("TestPlugin.java");
        Files.writeString(source, "package test; public class TestPlugin implements "
                + "com.calrilor.tool.services.printers.communicator.PrinterCommunicator {"
                + " public String getPrinterPluginName() { return \"TestPlugin\"; } }");
        // The system compiler returns 0 on success and exists only on a JDK; passing the test's
        // own class path lets the source see PrinterCommunicator.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), source.toString()));
        // The plugins directory string is concatenated directly with the file name, so it is
        // expected to end with a separator.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(ApplicationSettings.getPluginsDirectory() + "test.jar"))) {
            jar.putNextEntry(new ZipEntry("test/TestPlugin.class"));
            jar.write(Files.readAllBytes(folder.resolve("test/TestPlugin.class")));
            // This is the standard service-provider file; its single line names the implementation
            // so the loader can find it inside the jar.
            jar.putNextEntry(new ZipEntry("META-INF/services/com.calrilor.tool.services.printers.communicator.PrinterCommunicator"));
            jar.write("test.TestPlugin\n".getBytes());
        }

        PluginStartManager.startActivePlugins();
        // The compiled plugin is expected first among the available plugins and among the first
        // printer's plugin names.
        assertEquals("TestPlugin", PrinterService.getInstance().getAvailablePrinterPlugins().get(0).getPrinterPluginName());
        assertTrue(PlentyPrinterJavaHelper.getPrinterDataList().get(0).getPrinterPlugins().contains("TestPlugin"));
    }

    @Test
    void trayIconImageForThisSystem() {
        // Only checks that some image is returned on the system running the test.
        assertNotNull(TrayIconHelper.getTrayIcon());
    }
}
