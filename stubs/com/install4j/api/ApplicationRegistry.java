package com.install4j.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the installer's application registry, which no package registry serves. An
 * installation is a directory holding the record file "install4j.version" with the installed
 * version as its text.
 */
public class ApplicationRegistry {

    public static final String RECORD_FILE = "install4j.version";

    /**
     * The installation in the given directory, or null when it holds no record file.
     */
    public static ApplicationInfo getApplicationInfoByDir(File dir) throws IOException {
        File record = new File(dir, RECORD_FILE);
        if (!record.isFile()) {
            return null;
        }
        return new ApplicationInfo(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).trim());
    }

    public static class ApplicationInfo {

        private final String version;

        public ApplicationInfo(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }
    }
}
