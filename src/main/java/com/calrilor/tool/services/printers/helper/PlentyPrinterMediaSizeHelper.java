package com.calrilor.tool.services.printers.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.Sides;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Per-printer attribute lists keyed by printer name and filled during
 * PlentyPrinterJavaHelper.initPrinterDataList. Values are looked up by their toString.
 */
public class PlentyPrinterMediaSizeHelper {
    private static Logger logger = LogManager.getLogger("CalriLor");
    private static HashMap<String, List<MediaTray>> customMediaTrayMap = new HashMap<>();
    private static HashMap<String, List<MediaSizeName>> customMediaSizeNameMap = new HashMap<>();
    private static HashMap<String, List<MediaSize>> customMediaSizeMap = new HashMap<>();
    private static HashMap<String, List<Sides>> sidesMap = new HashMap<>();

    public static void putCustomMediaTray(String printerName, @NotNull List<MediaTray> mediaTrayList) {
        // @NotNull is not enforced here, so null is stored as an empty list and later lookups find
        // no entries instead of none at all.
        if (mediaTrayList == null) {
            mediaTrayList = new ArrayList<>();
        }

        customMediaTrayMap.put(printerName, mediaTrayList);
    }
    // sidesMap get/put methods

    /**
     * adds a Sides entry to the list of the given printer
     */
    public static boolean addEntryToSidesMap(String printerName, Sides side) {
        // Creates the printer's list on its first entry. Duplicates are kept, and ArrayList.add
        // always returns true.
        sidesMap.computeIfAbsent(printerName, k -> new ArrayList<>());
        return sidesMap.get(printerName).add(side);
    }

    /**
     * returns the Sides of the given printer whose name matches paperSide, else null
     */
    public static Sides getSidesByKey(String printerName, String paperSide) {
        // Blocks until a load has finished, so an early call does not see empty maps.
        PlentyPrinterJavaHelper.waitForFinishingPrinterLoading();

        if (sidesMap.get(printerName) != null) {
            // The first Sides whose toString equals paperSide wins.
            for (Sides side : sidesMap.get(printerName))
                if (side.toString().equals(paperSide))
                    return side;
        }

        return null;
    }
    // customMediaTray get/put methods

    /**
     * adds a MediaTray entry to the list of the given printer
     */
    public static boolean addEntryToCustomMediaTrayMap(String printerName, MediaTray mediaTray) {
        customMediaTrayMap.computeIfAbsent(printerName, k -> new ArrayList<>());
        return customMediaTrayMap.get(printerName).add(mediaTray);
    }

    /**
     * return an object of MediaTray if the given name (String) match to
     * a object in the map else return null
     */
    public static MediaTray getMediaTrayFromCustomMap(String printerName, String mediaTrayName) {
        PlentyPrinterJavaHelper.waitForFinishingPrinterLoading();

        List<MediaTray> mediaTrays = customMediaTrayMap.get(printerName);
        if (mediaTrays != null && !mediaTrays.isEmpty()) {
            for (MediaTray mediaTray : mediaTrays) {
                // Null entries are skipped instead of failing the search.
                if (mediaTray != null && mediaTray.toString().equals(mediaTrayName)) {
                    return mediaTray;
                }
            }
        }

        return null;
    }

    // customMediaSize/MediaSizeNames get/put methods

    /**
     * adds a MediaSizeName entry to the list of the given printer
     */
    public static boolean addEntryToCustomMediaSizeNameMap(String printerName, MediaSizeName mediaSizeName) {
        customMediaSizeNameMap.computeIfAbsent(printerName, k -> new ArrayList<>());
        return customMediaSizeNameMap.get(printerName).add(mediaSizeName);
    }

    /**
     * adds a MediaSize entry to the list of the given printer
     */
    public static boolean addEntryToCustomMediaSizeMap(String printerName, MediaSize mediaSize) {
        customMediaSizeMap.computeIfAbsent(printerName, k -> new ArrayList<>());
        return customMediaSizeMap.get(printerName).add(mediaSize);
    }

    /**
     * returns the MediaSize of the given printer matching paperFormat, ISO-A4 if none matches
     **/
    public static MediaSize getMediaSizeByPaperName(String printerName, String paperFormat) {
        PlentyPrinterJavaHelper.waitForFinishingPrinterLoading();
        if (customMediaSizeMap.get(printerName) != null) {
            for (MediaSize mediaSize : customMediaSizeMap.get(printerName)) {
                // Sizes without a name can never match.
                if (mediaSize.getMediaSizeName() != null && mediaSize.getMediaSizeName().toString().equals(paperFormat)) {
                    return mediaSize;
                }
            }
        }
        // An unknown printer or an unmatched format falls back to ISO-A4, so this never returns
        // null for a listed name.
        logger.error("Can't get MediaSize for '{}', set default to ISO-A4", paperFormat);
        MediaSize mediaSize = MediaSize.getMediaSizeForName(MediaSizeName.ISO_A4);

        // The extra hint is logged only on macOS or Linux, and only when the requested format does
        // not contain "a4".
        if ((SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_LINUX) && !paperFormat.toLowerCase().contains("a4")) {
            logger.error("Please set custom paper size if not using CUPS!");
        }

        return mediaSize;
    }
}
