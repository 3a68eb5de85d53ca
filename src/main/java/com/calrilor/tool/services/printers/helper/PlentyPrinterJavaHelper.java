package com.calrilor.tool.services.printers.helper;

import com.calrilor.tool.core.PlentyText;
import com.calrilor.tool.core.StartupProperties;
import com.calrilor.tool.services.printers.PrinterService;
import com.calrilor.tool.services.printers.beans.PrinterBean;
import com.calrilor.tool.services.printers.communicator.PrinterCommunicator;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.Sides;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static cache of one PrinterBean per installed print service. It is loaded by initPrinterDataList
 * and read only after waitForFinishingPrinterLoading, which blocks on the latch until a load has
 * finished. Loads and reads hold the class lock, so one runs at a time.
 */
public class PlentyPrinterJavaHelper {
    private static Logger logger = LogManager.getLogger("CalriLor");
    private static ArrayList<PrinterBean> printerList = new ArrayList<>();
    /**
     * Starts at 1 and is replaced on every load, so each load releases waiters exactly once, when
     * its countDown runs.
     */
    private static CountDownLatch countDownLatch = new CountDownLatch(1);

    /**
     * initialize data of all found printer services
     */
    public static synchronized void initPrinterDataList() {
        // Clears only the bean list. The maps in PlentyPrinterMediaSizeHelper are not cleared, so
        // each reload appends again; their lookups return the first match, so repeated entries
        // give the same result.
        printerList.clear();
        countDownLatch = new CountDownLatch(1);

        // get print services
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        // Null flavor and null attribute set return every installed service, not only those that
        // can print a given format.
        logger.info("Found {} printer(s): {}", printServices.length, printServices);

        // each printer write data to bean
        for (PrintService printer : printServices) {
            String printerName = printer.getName();
            logger.info("Loading attributes for printer: {}", printerName);

            List<String> paperTrays = new ArrayList<>();
            List<String> paperSizes = new ArrayList<>();
            List<String> paperOrientations = new ArrayList<>();
            List<String> duplexModes = new ArrayList<>();
            List<String> printerPlugins = new ArrayList<>();

            // A failure while reading one printer is logged, and that printer still gets a bean
            // with whatever lists were filled so far. The other printers are still loaded.
            try {
                // search all supported attribute categories
                Class<? extends Attribute>[] supportedAttributeCategories = (Class<? extends Attribute>[]) printer.getSupportedAttributeCategories();

                for (Class<? extends Attribute> category : supportedAttributeCategories) {
                    // Only the exact string "true" turns on the per-attribute debug output.
                    if (StartupProperties.getInstance().getProperty("base.printer.logprinterinformation", "false").equals("true")) {
                        logger.debug("Supported category: {}", category);
                    }

                    // May be null or a single non-array object; both are skipped, so only array
                    // results are sorted into the lists.
                    Object supportedAttributeValues = printer.getSupportedAttributeValues(category, null, null);
                    if (supportedAttributeValues != null && supportedAttributeValues.getClass().isArray()) {
                        for (Object supportedAttributeValue : (Object[]) supportedAttributeValues) {
                            if (StartupProperties.getInstance().getProperty("base.printer.logprinterinformation", "false").equals("true")) {
                                logger.debug("Supported attribute: {}", supportedAttributeValue);
                            }

                            // MediaTray and MediaSizeName are both Media subclasses and can arrive
                            // in the same category, so instanceof decides which list gets each
                            // value.
                            if (supportedAttributeValue instanceof Sides) {
                                // get duplex modes analog to getMediaTray
                                duplexModes.add(supportedAttributeValue.toString());
                                // The display list and the map are filled from the same toString,
                                // because the getters match the user's choice against that string.
                                PlentyPrinterMediaSizeHelper.addEntryToSidesMap(printerName, (Sides) supportedAttributeValue);
                            } else if (supportedAttributeValue instanceof MediaTray) {
                                // get supported MediaTrays
                                paperTrays.add(supportedAttributeValue.toString());
                                PlentyPrinterMediaSizeHelper.addEntryToCustomMediaTrayMap(printerName, (MediaTray) supportedAttributeValue);
                            } else if (supportedAttributeValue instanceof MediaSizeName) {
                                // add to media list and map
                                paperSizes.add(supportedAttributeValue.toString());
                                PlentyPrinterMediaSizeHelper.addEntryToCustomMediaSizeNameMap(printerName, (MediaSizeName) supportedAttributeValue);

                                // get and log mediasize, if possible
                                MediaSize mediaSize = MediaSize.getMediaSizeForName((MediaSizeName) supportedAttributeValue);
                                if (mediaSize != null) {
                                    if (StartupProperties.getInstance().getProperty("base.printer.logprinterinformation", "false").equals("true")) {
                                        logger.debug("Media: {} Size:{}x{}mm", mediaSize.getMediaSizeName(), mediaSize.getX(MediaSize.MM), mediaSize.getY(MediaSize.MM));
                                    }
                                    PlentyPrinterMediaSizeHelper.addEntryToCustomMediaSizeMap(printerName, mediaSize);
                                } else if (StartupProperties.getInstance().getProperty("base.printer.logprinterinformation", "false").equals("true")) {
                                    logger.debug("No media size found for '{}'", supportedAttributeValue);
                                }
                            }
                        }
                    }
                }

                // Add custom option
                if (!paperSizes.contains("Custom")) {
                    paperSizes.add("Custom");
                }

                // Add default entry if list is empty
                if (paperTrays.isEmpty()) {
                    // The tray list is never empty.
                    paperTrays.add(PlentyText.getString("printerMediaTrayDefault"));
                }

                // Add default entry if list is empty
                if (duplexModes.isEmpty()) {
                    // The duplex fallback uses the same text key as the tray fallback.
                    duplexModes.add(PlentyText.getString("printerMediaTrayDefault"));
                }

                //TODO get supported paper orientations
                paperOrientations.add("portrait");
                paperOrientations.add("landscape");
                paperOrientations.add("reverse-portrait");
                paperOrientations.add("reverse-landscape");

                // add default printing plugin
                printerPlugins.add("Default");

                //Loop printerplugins
                for (PrinterCommunicator printerCommunicator : PrinterService.getInstance().getAvailablePrinterPlugins()) {
                    printerPlugins.add(printerCommunicator.getPrinterPluginName());
                }
            } catch (Exception e) {
                logger.error("getPrinterDataList: ", e);
            }

            // add printer data into bean
            PrinterBean printerBean = new PrinterBean(printerName, paperSizes, paperTrays, duplexModes, paperOrientations, printerPlugins);
            printerList.add(printerBean);
        }

        logger.info("Finished loading printer attributes!");
        // Reached only after every printer's bean is added. If something outside the per-printer
        // try throws, this is skipped and waiters block until the five-minute timeout.
        countDownLatch.countDown();
    }

    /**
     * returns all attributes of all printer services
     */
    public static synchronized ArrayList<PrinterBean> getPrinterDataList() {
        // Guarantees at least one load has been attempted before the list is returned.
        waitForFinishingPrinterLoading();

        // An empty list is never compared against the installed printers.
        if (!printerList.isEmpty() && newPrintersFound()) {
            logger.info("New printers found! Reinitialize!");
            initPrinterDataList();
        }

        // Returns a copy, since a later load clears and refills the static list in place.
        return new ArrayList<>(printerList);
    }

    /**
     * After initPrinterDataList() Thread will stop here until all data are available.
     */
    public static synchronized void waitForFinishingPrinterLoading() {
        // With no printers installed the list stays empty, so every call runs the full lookup
        // again.
        if (printerList.isEmpty()) {
            initPrinterDataList();
        }

        // wait until printerList is filled up completly
        try {
            // The await result is ignored. After a timeout or an interrupt this returns anyway,
            // possibly with a partly filled list; an interrupt stays set for the caller.
            countDownLatch.await(5, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * returns a PrintService with given String Name or null
     */
    public static PrintService getPrinterByName(String name) {
        // get print services
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);

        for (PrintService printService : printServices) {
            PrinterName printerName = printService.getAttribute(PrinterName.class);

            // The service name is tried first, then the PrinterName attribute; the first service
            // matching either wins.
            if (printService.getName().equals(name)) {
                return printService;
            } else if (printerName != null && printerName.toString().equals(name)) {
                return printService;
            }
        }
        // if no print service was found
        return null;
    }

    /**
     * Returns a list of all installed printer names
     */
    public static List<String> getAllPrinterNames() {
        List<String> printerNameList = new ArrayList<>();
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);

        for (PrintService printService : printServices) {
            printerNameList.add(printService.getName());
        }

        return printerNameList;
    }

    /**
     * Check if new printers where added.
     */
    public static boolean newPrintersFound() {
        List<String> allPrinterNames = getAllPrinterNames();
        int matchedPrintersFound = 0;

        for (String printerName : allPrinterNames) {
            for (PrinterBean printerBean : printerList) {
                if (!StringUtils.isEmpty(printerBean.getPrinterName()) && printerBean.getPrinterName().equals(printerName)) {
                    matchedPrintersFound++;
                }
            }
        }

        return allPrinterNames.size() != matchedPrintersFound;
    }

    /**
     * returns a MultiDocPrintService with given String Name or null
     */
    public static MultiDocPrintService getMultiDocPrintServiceByName(String name) {
        // get print services
        MultiDocPrintService[] multiDocPrintServices = PrintServiceLookup.lookupMultiDocPrintServices(null, null);

        for (MultiDocPrintService printService : multiDocPrintServices) {
            // Matches on getName only, unlike getPrinterByName.
            if (printService.getName().equals(name)) {
                return printService;
            }
        }

        // if no print service was found
        return null;
    }

    /**
     * Scales the image to the given size as a binary (black and white) image
     */
    public static BufferedImage scaleImage(BufferedImage img, int width, int height) {
        // One bit per pixel, so drawing into it reduces every pixel to black or white. The whole
        // source is stretched to width x height without keeping the aspect ratio; 400x200 into
        // 100x100 squashes it horizontally.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.drawImage(img, 0, 0, width, height, 0, 0, img.getWidth(), img.getHeight(), null);
        g2d.dispose();
        return image;
    }
}
