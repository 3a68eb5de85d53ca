/*
 * Holds the command-line options in one shared instance whose annotated fields JCommander fills by
 * reflection. Until parsing happens, the getters return the field defaults, such as HTTPS port
 * 7331 and HTTP port 7330.
 */
package com.calrilor.tool.core.arguments;

import com.beust.jcommander.Parameter;

/**
 * Command-line options, filled by JCommander in PlentyTool.
 */
public class PlentyArguments {

    private static final PlentyArguments instance = new PlentyArguments();

    /**
     * JCommander treats a help option as one that skips the check for required parameters when
     * given.
     */
    @Parameter(names = "--help", help = true, description = "Print the usage")
    private boolean help = false;

    @Parameter(names = "--noProp", description = "Do not read startup.properties")
    private boolean noProp = false;

    /**
     * With arity 1 the flag takes an explicit value, as in --checkUpdatesAutomatically false;
     * because the default is true, a bare flag could not switch it off.
     */
    @Parameter(names = "--checkUpdatesAutomatically", arity = 1, description = "Check for updates at start and once a day")
    private boolean checkUpdatesAutomatically = true;

    @Parameter(names = "--update", description = "URL of the update descriptor")
    private String update;

    @Parameter(names = "--overwriteAppVersion", description = "Version to report instead of the installed one")
    private String overwriteAppVersion;

    @Parameter(names = "--httpsPort", description = "HTTPS port")
    private int httpsPort = 7331;

    @Parameter(names = "--enableHTTP", description = "Serve plain HTTP too")
    private boolean enableHTTP = false;

    @Parameter(names = "--httpPort", description = "HTTP port")
    private int httpPort = 7330;

    /**
     * Counted in days: the default 7 keeps a week of downloads and history.
     */
    @Parameter(names = "--clearUpDownloadsAfterDays", description = "Delete downloaded PDFs and print history older than this; 0 keeps them")
    private int clearUpDownloadsAfterDays = 7;

    public static PlentyArguments getInstance() {
        return instance;
    }

    public boolean isHelp() {
        return help;
    }

    public boolean isNoProp() {
        return noProp;
    }

    public boolean isCheckUpdatesAutomatically() {
        return checkUpdatesAutomatically;
    }

    public String getUpdate() {
        return update;
    }

    public String getOverwriteAppVersion() {
        return overwriteAppVersion;
    }

    public int getHTTPSPort() {
        return httpsPort;
    }

    public boolean isEnableHTTP() {
        return enableHTTP;
    }

    public int getHTTPPort() {
        return httpPort;
    }

    public int getClearUpDownloadsAfterDays() {
        return clearUpDownloadsAfterDays;
    }
}
