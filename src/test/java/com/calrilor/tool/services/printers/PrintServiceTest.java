/*
 * Tests the printing path end to end against a printer queue named PDF. It covers printer listing,
 * concurrent reloads of the printer list, a job that merges several files, legacy jobs mixed with
 * failing ones, and print history cleanup. A daemon thread runs the worker queue that carries out
 * the jobs. The history DAO is shared by all tests and is emptied once. Printed output is
 * confirmed by looking for new PDFs in ~/PDF, so the tests assume the queue writes its output
 * there.
 */
package com.calrilor.tool.services.printers;

import static org.junit.jupiter.api.Assertions.*;

import com.beust.jcommander.JCommander;
import com.calrilor.tool.core.ApplicationSettings;
import com.calrilor.tool.core.arguments.PlentyArguments;
import com.calrilor.tool.core.db.SqliteHelper;
import com.calrilor.tool.helper.DateHelper;
import com.calrilor.tool.helper.JsonHelper;
import com.calrilor.tool.services.printers.beans.PrintStatus;
import com.calrilor.tool.services.printers.beans.PrinterBean;
import com.calrilor.tool.services.printers.helper.PlentyPrinterJavaHelper;
import com.calrilor.tool.services.printers.history.bean.PrintHistoryBean;
import com.calrilor.tool.services.printers.history.service.PrintHistoryService;
import com.calrilor.tool.services.printers.queue.MainThreadWorkerQueue;
import com.calrilor.tool.servlets.beans.printers.PlentyPrintJob;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.StreamDataBodyPart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PrintServiceTest {

    /**
     * Shared history DAO; tests count rows by distinct descriptions or relative to a baseline, so
     * test order does not change the results.
     */
    static Dao<PrintHistoryBean, Integer> dao;
    /**
     * Path of the PDF test page after it is copied to the temp directory.
     */
    static String page;

    @BeforeAll
    static void setUp() throws Exception {
        // The thread is a daemon so it does not keep the JVM from exiting when the tests finish.
        Thread queue = new Thread(MainThreadWorkerQueue::handleQueue);
        queue.setDaemon(true);
        queue.start();
        SqliteHelper.createTables();
        dao = DaoManager.createDao(SqliteHelper.getPooledConnectionSource(), PrintHistoryBean.class);
        // Deletes every history row once, before any test runs.
        dao.deleteBuilder().delete();
        // The page must be copied before its path is used as a real file.
        ApplicationSettings.copyPDFTestPageToTempDir();
        page = ApplicationSettings.getPDFTestPagePath();
    }

    /**
     * Counts the history rows whose column equals the value.
     */
    static long rows(String column, Object value) throws Exception {
        return dao.queryBuilder().where().eq(column, value).countOf();
    }

    /**
     * Sets the cleanup age on the shared arguments, so the new value stays in effect for later
     * calls.
     */
    static void days(String days) {
        JCommander.newBuilder().addObject(PlentyArguments.getInstance()).build().parse("--clearUpDownloadsAfterDays", days);
    }

    /**
     * Waits up to 30 s for a PDF that the queue writes to ~/PDF after the time, whose page is that wide in points.
     */
    static boolean printedWithWidth(long after, long width) throws Exception {
        // 60 tries with a 500 ms sleep between them give the 30 s limit.
        for (int i = 0; i < 60; i++) {
            // Only files modified at or after 'after' count, which ignores older PDFs; listFiles
            // returns null for a missing folder, and the next line handles that.
            File[] files = new File(System.getenv("HOME"), "PDF").listFiles(f -> f.lastModified() >= after);
            for (File file : files == null ? new File[0] : files) {
                try (PDDocument document = Loader.loadPDF(file)) {
                    // Widths are compared in whole points, so a page 148 mm wide, about 419.5 pt,
                    // rounds to 420.
                    if (Math.round(document.getPage(0).getMediaBox().getWidth()) == width) {
                        return true;
                    }
                } catch (IOException e) {
                    // still being written
                }
            }
            Thread.sleep(500);
        }
        return false;
    }

    @Test
    void listsPdfQueueWithItsSettings() {
        // get() throws when no printer named PDF exists, which fails the test.
        PrinterBean pdf = PlentyPrinterJavaHelper.getPrinterDataList().stream().filter(p -> p.getPrinterName().equals("PDF")).findFirst().get();
        assertTrue(pdf.getPaperSizes().containsAll(List.of("iso-a4", "Custom")), pdf.getPaperSizes().toString());
        assertFalse(pdf.getPaperTrays().isEmpty());
        assertFalse(pdf.getDuplexModes().isEmpty());
        // The orientation list must match exactly, including its order.
        assertEquals(List.of("portrait", "landscape", "reverse-portrait", "reverse-landscape"), pdf.getPaperOrientations());
        // Default is expected to be the only plugin listed for this queue.
        assertEquals(List.of("Default"), pdf.getPrinterPlugins());
    }

    @Test
    void concurrentLoadsListEachPrinterOnce() throws Exception {
        // This baseline comes from the printer names; every overlapping reload must end with
        // exactly that many entries, none listed twice.
        int printers = PlentyPrinterJavaHelper.getAllPrinterNames().size();
        // Eight tasks on four threads make the reloads overlap.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Integer>> sizes = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            sizes.add(pool.submit(() -> {
                PlentyPrinterJavaHelper.initPrinterDataList();
                return PlentyPrinterJavaHelper.getPrinterDataList().size();
            }));
        }
        for (Future<Integer> size : sizes) {
            // Future.get also rethrows any exception thrown inside a task.
            assertEquals(printers, size.get());
        }
        pool.shutdown();
    }

    @Test
    void mergesSentAndReferencedFileIntoOneJobAndStoresBoth() throws Exception {
        // One job with two sources: an uploaded file read from field "doc", and the test page on
        // disk given by folder, name and extension.
        String json = "[{\"printerName\":\"PDF\",\"paperFormat\":\"iso-a4\",\"paperSide\":\"one-sided\",\"orientation\":\"portrait\","
                + "\"copies\":1,\"storeInPrintHistory\":true,\"printerConfigId\":3,\"documentType\":\"invoice\",\"description\":\"merged\","
                + "\"fileContentList\":[{\"name\":\"sent\",\"extension\":\"pdf\",\"contentParameter\":\"doc\"}],"
                + "\"fileReferences\":[{\"path\":\"" + new File(page).getParent() + "\",\"name\":\"testPage\",\"extension\":\"pdf\"}]}]";
        FormDataMultiPart multiPart = new FormDataMultiPart();
        multiPart.bodyPart(new StreamDataBodyPart("doc", Files.newInputStream(Paths.get(page))));

        List<PrintStatus> status = PrintService.multiPrintFromMultiPartFormData(json, multiPart).getPrintStatusList();

        assertEquals(1, status.size());
        assertTrue(status.get(0).isSuccess(), status.get(0).getMessage());
        // The two sources are expected to merge into one file ending in _merge.pdf, which no
        // longer exists after printing.
        assertTrue(status.get(0).getFilePath().endsWith("_merge.pdf"));
        assertFalse(new File(status.get(0).getFilePath()).exists());
        // Two history rows are expected, one per source file, both carrying the job's description.
        assertEquals(2, rows("description", "merged"));
    }

    @Test
    void legacyJobPrintsAndIsStoredFailuresGiveMessages() throws Exception {
        // Three legacy jobs: a valid A5 landscape print that stores history, an unknown printer,
        // and a missing file; the statuses come back in the same order.
        List<PlentyPrintJob> jobs = JsonHelper.getListFromJson("[{\"filePath\":" + JsonHelper.getObjectAsJson(page)
                + ",\"printerName\":\"PDF\",\"paperFormat\":\"iso-a5\",\"orientation\":\"landscape\",\"storeInPrintHistory\":true},"
                + "{\"filePath\":\"x.pdf\",\"printerName\":\"NoSuchPrinter\",\"paperFormat\":\"iso-a4\"},"
                + "{\"filePath\":\"missing.pdf\",\"printerName\":\"PDF\",\"paperFormat\":\"iso-a4\"}]", PlentyPrintJob.class);
        // The count is taken first because earlier tests may already have added rows for PDF.
        long before = rows("printerName", "PDF");
        // Starting one second early leaves slack for file timestamps with coarse resolution.
        long start = System.currentTimeMillis() - 1000;

        List<PrintStatus> status = PrintService.print(jobs);

        assertTrue(status.get(0).isSuccess(), status.get(0).getMessage());
        assertFalse(status.get(1).isSuccess());
        assertTrue(status.get(1).getMessage().contains("NoSuchPrinter"));
        assertFalse(status.get(2).isSuccess());
        assertTrue(status.get(2).getMessage().contains("missing.pdf"), status.get(2).getMessage());
        // Only the first job adds a row; the third also prints to PDF but fails.
        assertEquals(before + 1, rows("printerName", "PDF"));
        // 420 points is the A5 width traced in printedWithWidth.
        assertTrue(printedWithWidth(start, 420), "no A5 page in ~/PDF");
    }

    @Test
    void clearUpDeletesOnlyRowsOlderThanTheDays() throws Exception {
        DateTimeFormatter format = DateTimeFormatter.ofPattern(DateHelper.DATE_PATTERN);
        // Dates are stored as text in DateHelper's pattern, 3 days and 1 day old.
        dao.create(new PrintHistoryBean(null, null, "old", "a.pdf", null, LocalDateTime.now().minusDays(3).format(format)));
        dao.create(new PrintHistoryBean(null, null, "new", "b.pdf", null, LocalDateTime.now().minusDays(1).format(format)));

        // Zero days is expected to turn cleanup off, so the old row stays.
        days("0");
        PrintHistoryService.clearUpPrintHistory();
        assertEquals(1, rows("description", "old"));

        // With two days, the 3-day-old row is deleted and the 1-day-old row stays.
        days("2");
        PrintHistoryService.clearUpPrintHistory();
        assertEquals(0, rows("description", "old"));
        assertEquals(1, rows("description", "new"));
        // Sets seven so later code does not keep the two-day setting on the shared singleton.
        days("7");
    }
}
