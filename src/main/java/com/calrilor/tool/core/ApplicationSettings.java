/*
 * Static helpers for where the application keeps its files and for process-level tasks. Every data
 * directory is a per-OS base directory joined with a per-OS identifier; the download, log and
 * plugin directories sit under it and are created on demand. Other methods resolve the application
 * version from an argument, the installer registry, the jar manifest or a constant. They also
 * check ports, place and prune PDFs, detect a Raspberry Pi, and stop the server held by
 * PlentyTool. Two static fields, the download path and the manifest, are filled lazily and shared
 * by all callers.
 */
package com.calrilor.tool.core;

import com.install4j.api.ApplicationRegistry;
import com.calrilor.tool.PlentyTool;
import com.calrilor.tool.api.helper.VersionHelper;
import com.calrilor.tool.core.arguments.PlentyArguments;
import com.calrilor.tool.core.event.BaseEventListener;
import com.calrilor.tool.core.event.EventBean;
import com.calrilor.tool.core.event.EventListenerManager;
import com.calrilor.tool.core.legacy.SystemProperties;
import com.calrilor.tool.core.version.VersionBean;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringJoiner;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AgeFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApplicationSettings {

    private static final Logger logger = LogManager.getLogger("CalriLor");
    /**
     * Null until the first getDownloadTempPath call or a successful setDownloadTempPath; it may be
     * stored with or without a trailing separator.
     */
    private static String downloadTempPath;
    /**
     * Only filled when the manifest lookup succeeds; a failed lookup is retried on the next call.
     */
    private static Manifest appManifest;
    public static final String PDFONE_AUTHORIZATION_KEY = "YOUR_PDFONE_AUTHORIZATION_KEY";
    public static final String PDFONE_PRODUCT_KEY = "YOUR_PDFONE_PRODUCT_KEY";
    private static final String APP_IDENTIFIER_MACOS = "eu.calrilor.plentybase";
    private static final String APP_IDENTIFIER = "plentybase";
    /**
     * Starts with a dot because on Linux the base is the home directory itself, which gives a
     * hidden folder such as ~/.plentybase.
     */
    private static final String APP_IDENTIFIER_LINUX = ".plentybase";
    /**
     * Null when the package carries no implementation version, for example when running from a
     * classes directory; getApplicationVersion then uses the fallback.
     */
    public static final String APP_VERSION = ApplicationSettings.class.getPackage().getImplementationVersion();
    public static final String FALLBACK_APP_VERSION = "1.9.0";

    /**
     * Resolves the path once and caches it; every call returns it with a trailing separator, so
     * callers append file names directly, as the testPage.pdf helpers do.
     */
    public static String getDownloadTempPath() {
        String temp;

        if (downloadTempPath == null) {
            if ((temp = createAndGetDefaultDownloadDirectory()) != null) {
                downloadTempPath = temp;
            } else {
                logger.error("Set default tmp dir as download dir!");
                // The JVM temp directory is the fallback used when even the identifier directory
                // cannot be created.
                downloadTempPath = SystemUtils.JAVA_IO_TMPDIR;
            }
        }
        // The separator is added on return and not stored, so a path given to setDownloadTempPath
        // also gets it.
        return downloadTempPath.endsWith(File.separator) ? downloadTempPath : downloadTempPath + File.separator;
    }

    public static void setDownloadTempPath(String downloadTempPath) {

        Path tempPath = Paths.get(downloadTempPath);
        // A missing, non-directory, unreadable or unwritable path is rejected and the previous
        // value is kept.
        if (!checkDirectoryAccessibility(tempPath)) {
            logger.error("Can't set temp directory to {}!", downloadTempPath);
            return;
        }
        ApplicationSettings.downloadTempPath = downloadTempPath;
    }

    /**
     * Base directory per OS. macOS uses ~/Library/Caches, Linux the home directory itself, Windows
     * ~/AppData/Local/calrilor, and anything else the JVM temp directory.
     */
    private static String getCachesDirectory() {
        // Both macOS flags are checked, so either one selects the Caches base.
        if (SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC_OSX) {
            return SystemUtils.USER_HOME + File.separator + "Library" + File.separator + "Caches";
        } else if (SystemUtils.IS_OS_LINUX) {
            return SystemUtils.USER_HOME;
        } else if (SystemUtils.IS_OS_WINDOWS) {
            return SystemUtils.USER_HOME + File.separator + "AppData" + File.separator + "Local"
                    + File.separator + "calrilor";
        }
        return SystemUtils.JAVA_IO_TMPDIR;
    }

    public static String getCachesDirectoryWithIdentifier() {
        // Only builds the string; for example the Linux result is the home directory plus
        // "/.plentybase". Nothing is created here.
        return getCachesDirectory() + File.separator + getApplicationIdentifier();
    }

    public static String createAndGetCachesDirectoryWithIdentifier() {
        File dir = new File(getCachesDirectoryWithIdentifier());
        if (!dir.exists()) {
            // Returns null only when mkdirs fails; an existing directory is returned as it is.
            if (!dir.mkdirs()) {
                logger.error("Can't create identifier directory!");
                return null;
            }
        }
        return dir.getPath();
    }

    private static String createAndGetDefaultDownloadDirectory() {
        String dir;

        if ((dir = createAndGetCachesDirectoryWithIdentifier()) != null) {
            File downloadDir = new File(dir + File.separator + "Downloads");
            if (!downloadDir.exists()) {
                // Creation failure is only logged, and the Downloads path is returned anyway, so
                // callers can receive a directory that does not exist.
                if (!downloadDir.mkdirs()) {
                    logger.error("Can't create download directory!");
                }
            }
            return downloadDir.getPath();
        }
        return null;
    }

    public static String validateAndGetDownloadDirectory(String dir) {

        File requestedDir = new File(dir);
        // Comparison is on the abstract pathnames as written, so only the identifier directory
        // spelled the same way is refused; that case is redirected to the default Downloads
        // directory.
        File identifierDir = new File(createAndGetCachesDirectoryWithIdentifier());

        if (requestedDir.compareTo(identifierDir) == 0) {
            logger.error("Can't use '{}' directory!", dir);
            return createAndGetDefaultDownloadDirectory();
        }
        return dir;
    }

    public static String getLogsDirectory() {
        String logsDir = getCachesDirectoryWithIdentifier() + File.separator + "Logs";
        return createAndReturnDirectory(logsDir);
    }

    public static String getPluginsDirectory() {
        String pluginsDir = getCachesDirectoryWithIdentifier() + File.separator + "Plugins";
        return createAndReturnDirectory(pluginsDir);
    }

    private static String createAndReturnDirectory(String dir) {
        File directory;

        // Returns null when the directory is missing and cannot be created; otherwise returns it
        // with a trailing separator, for example ".../Logs/".
        if (!(directory = new File(dir)).exists()) {
            if (!directory.mkdirs()) {
                return null;
            }
        }

        return directory.getPath().endsWith(File.separator) ? directory.getPath() : directory.getPath() + File.separator;
    }

    public static String getUpdateXMLPath() {
        return PlentyArguments.getInstance().getUpdate();
    }

    public static ApplicationRegistry.ApplicationInfo getApplicationInfo() {
        try {
            // Looks up the installation by the working directory; any exception yields null so
            // that version lookup falls through to the next source.
            return ApplicationRegistry.getApplicationInfoByDir(new File("."));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getApplicationVersion() {

        String overwriteAppVersion;

        // Precedence is a non-empty override argument, then the installer registry, then the
        // package implementation version, then FALLBACK_APP_VERSION.
        if ((overwriteAppVersion = PlentyArguments.getInstance().getOverwriteAppVersion()) != null && !overwriteAppVersion.isEmpty()) {
            return overwriteAppVersion;
        }

        ApplicationRegistry.ApplicationInfo appInfo;
        if ((appInfo = getApplicationInfo()) != null) {
            return appInfo.getVersion();
        } else if (APP_VERSION != null) {
            return APP_VERSION;
        }

        return FALLBACK_APP_VERSION;
    }

    public static VersionBean getApplicationVersionAsBean(){
        VersionBean versionBean = new VersionBean();
        versionBean.setVersion(getApplicationVersion());
        return versionBean;
    }

    public static boolean isRunningFromIntelliJ() {
        // An IDE launch is recognised by the IDE runtime jar on the class path.
        return SystemUtils.JAVA_CLASS_PATH.contains("idea_rt.jar");
    }

    private static boolean isPortInUse(int port) {
        try {
            // Binding and closing a socket on all interfaces tests availability; any IOException,
            // a permission error included, counts as the port being in use.
            new ServerSocket(port).close();
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    public static boolean copyPDFTestPageToTempDir() {

        // Check if file already exists
        if (new File(ApplicationSettings.getDownloadTempPath() + "testPage.pdf").exists()) {
            return true;
        }
        // Read through the system class loader from the class path root.
        InputStream iStream = ClassLoader.getSystemClassLoader().getResourceAsStream("testPage.pdf");
        File targetFile = new File(ApplicationSettings.getDownloadTempPath() + "testPage.pdf");
        try (iStream) {
            Files.copy(iStream, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            logger.error(ExceptionUtils.getStackTrace(e));
            return false;
        }
    }

    public static String getPDFTestPagePath() {
        try {
            File testPage = new File(ApplicationSettings.getDownloadTempPath() + "testPage.pdf");
            // Returns null rather than a path when the page has not been copied yet.
            if (!testPage.exists()) {
                return null;
            }
            return testPage.getPath();
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
    }

    public static boolean checkForOpenPorts() {

        boolean portsAreOpen = true;

        // HTTPS is always checked and HTTP only when enabled; both are checked before returning,
        // so each busy port is logged.
        if (isPortInUse(PlentyArguments.getInstance().getHTTPSPort())) {
            logger.error("HTTPS port '{}' is already in use. Closing application!", PlentyArguments.getInstance().getHTTPSPort());
            portsAreOpen = false;
        }
        if (PlentyArguments.getInstance().isEnableHTTP()) {
            if (isPortInUse(PlentyArguments.getInstance().getHTTPPort())) {
                logger.error("HTTP port '{}' is already in use. Closing application!", PlentyArguments.getInstance().getHTTPPort());
                portsAreOpen = false;
            }
        }
        return portsAreOpen;
    }

    private static String getApplicationIdentifier() {
        if (SystemUtils.IS_OS_LINUX) {
            // Windows and any other system fall through to the plain identifier.
            return APP_IDENTIFIER_LINUX;
        } else if (SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC_OSX) {
            return APP_IDENTIFIER_MACOS;
        }
        return APP_IDENTIFIER;
    }

    public static List<String> getJVMParameters() {
        RuntimeMXBean bean = ManagementFactory.getRuntimeMXBean();
        return bean.getInputArguments();
    }

    public static void setHandlerForGCOnProcessEnd() {

        // Each call adds another listener; System.gc is only a request to the JVM.
        EventListenerManager.addEventListener("process/stop", new BaseEventListener() {
            @Override
            public void fireEvent(EventBean eventBean) {
                System.gc();
            }
        });
    }

    public static void clearUpDownloadDirectory() {

        int days = PlentyArguments.getInstance().getClearUpDownloadsAfterDays();
        // Zero or a negative value turns cleanup off.
        if (days <= 0) {
            return;
        }

        // For example with 7 days, the PDFs whose last modification is at or before the moment
        // seven days ago are selected.
        Date earlierDate = DateUtils.addDays(new Date(), -days);
        File dir = new File(ApplicationSettings.getDownloadTempPath());
        IOFileFilter ageFileFilter = new AgeFileFilter(earlierDate);
        IOFileFilter pdfFileFilter = new SuffixFileFilter(".pdf");
        IOFileFilter filter = FileFilterUtils.and(ageFileFilter, pdfFileFilter);
        // A null directory filter keeps the walk to the download directory itself, and the suffix
        // match is case-sensitive, so ".PDF" files stay.
        Iterator<File> fileIterator = FileUtils.iterateFiles(dir, filter, null);

        while (fileIterator.hasNext()) {
            File file = fileIterator.next();
            // Failed deletions return false without throwing and are not logged.
            boolean deleted = FileUtils.deleteQuietly(file);
            if (deleted) {
                logger.info("clearUpDownloadDirectory: Deleted {}", file.getName());
            }
        }
    }

    public static boolean isRunningHeadless() {
        return GraphicsEnvironment.isHeadless();
    }

    public static boolean isRaspberryPi() {
        // Any non-Linux system returns false at once.
        if (SystemUtils.IS_OS_LINUX) {
            ProcessBuilder pbUname = new ProcessBuilder("/bin/sh", "-c", "uname -a");
            Process process;
            try {
                process = pbUname.start();
                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                StringJoiner sj = new StringJoiner(System.getProperty("line.separator"));
                // Reading all lines waits until the command closes its output, and only then is
                // the process destroyed.
                br.lines().iterator().forEachRemaining(sj::add);
                String resultUname = sj.toString();
                process.destroy();
                // The match is on lowercase "raspberry"; otherwise the uname output is logged and
                // lsb_release is tried for "Raspbian".
                if (resultUname.contains("raspberry")) {
                    return true;
                } else {
                    logger.info("uname -a = {}", resultUname);
                }

                ProcessBuilder pbLsbRelease = new ProcessBuilder("/bin/sh", "-c", "lsb_release -d");
                Process processLSB = pbLsbRelease.start();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(processLSB.getInputStream()));
                StringJoiner stringJoiner = new StringJoiner(System.getProperty("line.separator"));
                bufferedReader.lines().iterator().forEachRemaining(stringJoiner::add);
                String resultLsbRelease = stringJoiner.toString();
                processLSB.destroy();
                if (resultLsbRelease.contains("Raspbian")) {
                    return true;
                } else {
                    logger.info("lsb_release -d = {}", resultLsbRelease);
                }

            } catch (IOException e) {
                logger.error(e);
                return false;
            }
        }
        return false;
    }

    public static void registerShutdownHook() {

        if (PlentyTool.getActiveServer() != null) {
            // Turns off the server's own stop at shutdown and sets a 5000 ms stop timeout, so the
            // hook below performs the stop; if no server is set yet, these settings are skipped.
            PlentyTool.getActiveServer().setStopAtShutdown(false);
            PlentyTool.getActiveServer().setStopTimeout(5000);
        }

        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // The server is looked up again when the hook runs, so a server created after
                // registration is still stopped.
                if (PlentyTool.getActiveServer() != null) {
                    try {
                        logger.info("Stopping server!");
                        PlentyTool.getActiveServer().stop();
                        logger.info("Server state: {}", PlentyTool.getActiveServer().getState());
                        // Success is logged only when the server reports it is no longer running
                        // after stop.
                        if (!PlentyTool.getActiveServer().isRunning()) {
                            logger.info("Server stopped successfully!");
                        }
                    } catch (Exception e) {
                        logger.error(e);
                    }
                }
            }
        });
    }

    public static Manifest getManifest() {

        if (appManifest == null) {
            try {
                // Finds the jar through a resource inside it; outside a jar the cast fails, and a
                // missing resource throws, so both end in an empty manifest.
                URL url = new URL(ApplicationSettings.class.getResource("/plentyBase.jks").toExternalForm());
                JarURLConnection jarURLConnection = (JarURLConnection) url
                        .openConnection();
                appManifest = jarURLConnection.getManifest();
            } catch (Exception e) {
                logger.error(e);
                return new Manifest();
            }
        }
        return appManifest;
    }

    public static void shutdownApplication() {
        // The server is stopped only if it is running; the process exits with status 0 whether or
        // not the stop succeeded.
        if (PlentyTool.getActiveServer() != null && PlentyTool.getActiveServer().isRunning()) {
            try {
                logger.info("Stopping server!");
                PlentyTool.getActiveServer().stop();
            } catch (Exception e) {
                logger.error(e);
            }
        }
        System.exit(0);
    }

    public static Path getCurrentPathLocation() {

        try {
            // Gives the jar file or classes directory that holds this class, or null on any
            // failure.
            return Paths.get(ApplicationSettings.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            return null;
        }
    }

    // Local address of the interface used for an outgoing connection
    public static String getLocalIPAddress() {
        String localIpAddress = "";
        try (final Socket socket = new Socket()) {
            // Connects over TCP to port 443 of an external host with no timeout set; when
            // connecting fails an empty string is returned.
            socket.connect(new InetSocketAddress("vendor.example", 443));
            localIpAddress = socket.getLocalAddress().getHostAddress();
        } catch (IOException e) {
            logger.error(e);
        }
        return localIpAddress;
    }

    public static boolean checkDirectoryAccessibility(Path directory) {

        if (directory == null) {
            logger.error("Directory is null!");
            return false;
        }

        if (!Files.exists(directory)) {
            logger.error(directory.toString() + " doesn't exist!");
            return false;
        }
        if (!Files.isDirectory(directory)) {
            logger.error(directory.toString() + " is no directory!");
            return false;
        }
        if (!Files.isReadable(directory)) {
            logger.error(directory.toString() + " is not readable!");
            return false;
        }
        if (!Files.isWritable(directory)) {
            // Falls back to File.canWrite when the NIO check says the directory is not writable,
            // so passing either check is enough.
            if (!directory.toFile().canWrite()) {
                logger.error(directory.toString() + " is not writable!");
                return false;
            }
        }
        return true;
    }

    public static String getSystemLog() {


        // Heap size is maxMemory divided by 1024, for example 268435456 bytes shows as 262144
        // kilobytes. Building the text also resolves the download path and the manifest.
        return  "\n### System Log ### \n" +
                "\nOperating system:\t" + SystemUtils.OS_NAME +
                "\nVersion number:\t\t" + VersionHelper.getOsVersion() +
                "\nOs arch:\t\t" + SystemUtils.OS_ARCH +
                "\nHeap size:\t\t" + Runtime.getRuntime().maxMemory() / 1024 + " kilobytes" +
                "\n\nApplication version:\t" + ApplicationSettings.getApplicationVersion() +
                "\nBuild time:\t\t" + ApplicationSettings.getManifest().getMainAttributes().getValue("Build-Timestamp") +
                "\nBuild hash:\t\t" + ApplicationSettings.getManifest().getMainAttributes().getValue("Build-Revision") +
                "\n\nJava version:\t\t" + SystemUtils.JAVA_VERSION +
                "\nJava home:\t\t" + SystemUtils.JAVA_HOME +
                "\nJVM parameters:\t\t" + getJVMParameters() +
                "\n\nWorking directory:\t" + SystemProperties.getInstance().getApplicationDir() +
                "\nTemp directory:\t\t" + ApplicationSettings.getDownloadTempPath() +
                "\nSelected https port:\t" + PlentyArguments.getInstance().getHTTPSPort() +
                "\nSelected http port:\t" + PlentyArguments.getInstance().getHTTPPort() +
                "\n\n### End System Log ###";
    }

    public static String getLocalHostName() {
        // The commons-lang helper reads the host name from an environment variable, so it can be
        // null.
        return SystemUtils.getHostName();
    }
}
