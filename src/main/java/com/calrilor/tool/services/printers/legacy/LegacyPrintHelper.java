/*
 * Prints PDF files through the Java print API with PDFBox rendering, for both legacy single-file
 * jobs and per-file jobs. Both public entry points lead to one private method that takes the
 * settings and a full path. That method looks up the printer, builds a print request attribute set
 * from the settings, and hands the loading and printing to MainThreadWorkerQueue, waiting for it
 * to finish. Each file yields one PrintStatus, and failures come back as a failed status, not an
 * exception.
 */
package com.calrilor.tool.services.printers.legacy;

import com.calrilor.tool.services.files.helper.FileBeanFilePathHelper;
import com.calrilor.tool.services.printers.beans.FileReferencePrintJobBean;
import com.calrilor.tool.services.printers.beans.PrintStatus;
import com.calrilor.tool.services.printers.beans.PrinterSettingsBean;
import com.calrilor.tool.services.printers.helper.PlentyPrinterJavaHelper;
import com.calrilor.tool.services.printers.helper.PlentyPrinterMediaSizeHelper;
import com.calrilor.tool.services.printers.queue.MainThreadWorkerQueue;
import com.calrilor.tool.servlets.beans.printers.PlentyPrintJob;

import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.Sides;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPrintable;

/**
 * Prints PDF files on the installed printers through java.awt.print, on the main thread.
 */
public class LegacyPrintHelper
{
    private static final Logger logger = LogManager.getLogger("CalriLor");
    /**
     * A setting matches only when it equals a constant's toString() text exactly; any other value
     * leaves the orientation unset.
     */
    private static final OrientationRequested[] ORIENTATIONS = {OrientationRequested.PORTRAIT, OrientationRequested.LANDSCAPE,
            OrientationRequested.REVERSE_PORTRAIT, OrientationRequested.REVERSE_LANDSCAPE};

    public static PrintStatus print(PlentyPrintJob printJob)
    {
        // PlentyPrintJob is itself a PrinterSettingsBean, so the same object supplies both the
        // settings and the path.
        return print(printJob, printJob.getFilePath());
    }

    public static List<PrintStatus> print(List<FileReferencePrintJobBean> printJobs)
    {
        List<PrintStatus> printStatusList = new ArrayList<>();
        // Jobs print one after another in list order; a failing file does not stop the later ones,
        // and each status sits at the same index as its job.
        for (FileReferencePrintJobBean printJob : printJobs)
        {
            printStatusList.add(print(printJob.getPrinterSettings(), FileBeanFilePathHelper.getFilePath(printJob.getFileReference())));
        }
        return printStatusList;
    }

    /**
     * Prints the PDF with the settings; tray, side and orientation are left out when the printer
     * has no such value. Any failure gives a failed PrintStatus with its message.
     */
    private static PrintStatus print(PrinterSettingsBean settings, String filePath)
    {
        String printerName = settings.getPrinterName();
        PrintService printService = PlentyPrinterJavaHelper.getPrinterByName(printerName);
        // An unknown printer is reported before the file is read, so the status is failed even
        // when the file does not exist; the integration test relies on this with a made-up printer
        // name.
        if (printService == null)
        {
            logger.error("Printer '{}' not found", printerName);
            return new PrintStatus(printerName, filePath, false, "Printer '" + printerName + "' not found");
        }

        try
        {
            PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            // Paper size is always added, unlike the optional attributes below; any exception from
            // this lookup lands in the catch and fails this file.
            attributes.add(PlentyPrinterMediaSizeHelper.getMediaSizeByPaperName(printerName, settings.getPaperFormat()).getMediaSizeName());
            MediaTray mediaTray = PlentyPrinterMediaSizeHelper.getMediaTrayFromCustomMap(printerName, settings.getPaperTray());
            if (mediaTray != null)
            {
                attributes.add(mediaTray);
            }
            Sides sides = PlentyPrinterMediaSizeHelper.getSidesByKey(printerName, settings.getPaperSide());
            if (sides != null)
            {
                attributes.add(sides);
            }
            // A null or unmatched orientation adds no attribute.
            for (OrientationRequested orientation : ORIENTATIONS)
            {
                if (orientation.toString().equals(settings.getOrientation()))
                {
                    attributes.add(orientation);
                }
            }
            // A copy count below 1 makes the Copies constructor throw, which the catch turns into
            // a failed status.
            attributes.add(new Copies(settings.getCopies()));

            // The print runs on the thread serving MainThreadWorkerQueue while this thread waits
            // in executeAndWait; an exception thrown inside, such as a load or print failure, is
            // rethrown here and reaches the catch.
            MainThreadWorkerQueue.executeAndWait(() -> {
                // try-with-resources closes the loaded document after printing, even when printing
                // throws.
                try (PDDocument document = Loader.loadPDF(new File(filePath)))
                {
                    PrinterJob printerJob = PrinterJob.getPrinterJob();
                    printerJob.setPrintService(printService);
                    // PDFPrintable renders the document's pages for java.awt.print.
                    printerJob.setPrintable(new PDFPrintable(document));
                    printerJob.print(attributes);
                }
                // A Callable must return a value; null only marks that the task finished.
                return null;
            });
            // Success here means printerJob.print returned without throwing.
            return new PrintStatus(printerName, filePath, true, null);
        }
        catch (Exception e)
        {
            logger.error(ExceptionUtils.getStackTrace(e));
            // e.getMessage() can be null, which leaves the status without a message.
            return new PrintStatus(printerName, filePath, false, e.getMessage());
        }
    }
}
