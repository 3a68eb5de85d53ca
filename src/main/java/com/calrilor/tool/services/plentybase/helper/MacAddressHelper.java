/*
 * Gives the program a user id that persists across runs, stored in a file named "userid" in the
 * config directory. The static block runs once, when the class loads. It reads the file and, if
 * the file is missing or blank, fills it with a MAC address from getMacAddress. getUserId then
 * returns the cached value without touching the file again.
 */
package com.calrilor.tool.services.plentybase.helper;

import com.calrilor.tool.core.legacy.SystemProperties;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Enumeration;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MacAddressHelper {

    private static Logger logger = LogManager.getLogger("CalriLor");
    private static String userIdFilePath = SystemProperties.getInstance().getConfigDir() + File.separator + "userid";
    /**
     * Stays empty if the static block fails, since its errors are only logged.
     */
    private static String userId = "";

    static {
        File userIdFile = new File(userIdFilePath);
        if (userIdFile.exists()) {
            try {
                // Trimming makes a whitespace-only file count as empty, so it gets rewritten.
                userId = FileUtils.readFileToString(userIdFile, Charset.defaultCharset()).trim();

                // If the userId is null or empty, then retrieve the MAC address and write it to the userid file
                if (userId == null || userId.isEmpty()) {
                    userId = getMacAddress();
                    // Overwrites rather than appends; an empty MAC result is written too, so the
                    // next start tries again.
                    FileUtils.writeStringToFile(userIdFile, userId, Charset.defaultCharset(), false);
                }
            } catch (Exception e) {
                logger.error(e);
            }
        } else {
            try {
                // If userId file doesn't exist in the specified path, then write the retrieved MAC address to that file
                userId = getMacAddress();
                FileUtils.writeStringToFile(userIdFile, userId, Charset.defaultCharset(), false);
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }

    public static String getMacAddress() {
        InetAddress ip;
        try {
            NetworkInterface network = null;
            // Off Windows, the first interface with a hardware address wins; if none has one,
            // network ends as the last one enumerated and the result is empty.
            if (!SystemProperties.getInstance().isOsWindows()) {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                while (networkInterfaces.hasMoreElements()) {
                    network = networkInterfaces.nextElement();
                    if (network.getHardwareAddress() != null) {
                        break;
                    }
                }
            } else {
                ip = InetAddress.getLocalHost();
                network = NetworkInterface.getByInetAddress(ip);
            }

            byte[] mac = null;
            if (network != null) {
                mac = network.getHardwareAddress();
            }

            StringBuilder sb = new StringBuilder();
            if (mac == null) {
                logger.debug("MAC address is null!, networkName: " + (network != null ? network.getName() : null));
            } else {
                for (int i = 0; i < mac.length; i++) {
                    // Each byte becomes two uppercase hex digits, and negative bytes print
                    // unsigned, so {0x0A, (byte)0xFF} gives "0A:FF".
                    sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : ""));
                }
            }

            return sb.toString();
        } catch (UnknownHostException e) {
            logger.error("Unknown host");
        } catch (SocketException e) {
            logger.error("socket exception");
        }
        // Lookup failures yield an empty string instead of an exception.
        return "";
    }

    public static String getUserId() {
        return userId;
    }
}
