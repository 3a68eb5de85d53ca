package com.calrilor.tool.services.printers;

import com.calrilor.tool.core.ApplicationSettings;
import com.calrilor.tool.helper.DateHelper;
import com.calrilor.tool.services.files.bean.FileReferenceBean;
import com.calrilor.tool.services.files.collections.services.MergeFilesService;
import com.calrilor.tool.services.files.helper.FileBeanFilePathHelper;
import com.calrilor.tool.services.files.helper.FileBeanTempFileHelper;
import com.calrilor.tool.services.files.helper.FormDataHelper;
import com.calrilor.tool.services.files.helper.MultiPartHelper;
import com.calrilor.tool.services.printers.beans.FilePrintJobBean;
import com.calrilor.tool.services.printers.beans.FileReferencePrintJobBean;
import com.calrilor.tool.services.printers.beans.MultiPrintResponse;
import com.calrilor.tool.services.printers.beans.PrintStatus;
import com.calrilor.tool.services.printers.helper.printJob.FileReferencePrintJobBeanHelper;
import com.calrilor.tool.services.printers.helper.printTask.PrintJobBeanJsonHelper;
import com.calrilor.tool.services.printers.history.service.PrintHistoryService;
import com.calrilor.tool.services.printers.legacy.LegacyPrintHelper;
import com.calrilor.tool.services.printers.printerConfig.helper.PrintJobHelper;
import com.calrilor.tool.servlets.beans.printers.PlentyPrintJob;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

public class PrintService
{
    private static final Logger logger = LogManager.getLogger("CalriLor");

    public static MultiPrintResponse multiPrint(List<FilePrintJobBean> printJobs, Map<String, InputStream> fileInputStreamMap)
    {
        if (printJobs == null)
        {
            return null;
        }

        List<PrintStatus> printStatusList = new ArrayList<>();

        for (FilePrintJobBean printJobBean : printJobs)
        {
            List<PrintStatus> singlePrintStatus = print(printJobBean, fileInputStreamMap);

            if (singlePrintStatus != null && !singlePrintStatus.isEmpty())
            {
                printStatusList.addAll(singlePrintStatus);
            }
        }

        return new MultiPrintResponse(printStatusList);
    }

    public static List<PrintStatus> print(FilePrintJobBean printJob)
    {
        return print(printJob, null);
    }

    /**
     * Print a job, taking into account that it may contain file contents, or file references, or both.
     *
     * @param printJob The FilePrintJobBean containing information about files, printer, etc.
     * @param fileInputStreamMap A Map with the file content parameter as key, and the file content InputStream as value, if the files were
     * sent alongside the json of the request, e.g. in Form Data or a Multi Part Form Data; otherwise null.
     *
     * @return A List of PrintStatus objects, or null if printJob is null
     */
    public static List<PrintStatus> print(FilePrintJobBean printJob, Map<String, InputStream> fileInputStreamMap)
    {
        if (printJob == null)
        {
            return null;
        }

        // Convert the File contents to TempFile references, and store them in a list
        List<FileReferenceBean> fileContentListAsFileReferences = FileBeanTempFileHelper.generateTempFilesAndGetFileReferences(printJob.getFileContentList(), fileInputStreamMap);

        List<FileReferenceBean> fileReferences = printJob.getFileReferences();

        List<FileReferenceBean> allFileReferences = new ArrayList<>();

        if (fileContentListAsFileReferences != null)
        {
            allFileReferences.addAll(fileContentListAsFileReferences);
        }

        if (fileReferences != null)
        {
            allFileReferences.addAll(fileReferences);
        }

        boolean storeInPrintHistory = printJob.isStoreInPrintHistory();

        if (storeInPrintHistory)
        {
            String date = DateHelper.getFormattedCurrentDateString();
            Integer printerConfigId = printJob.getPrinterConfigId();
            String documentType = printJob.getDocumentType();
            String description = printJob.getDescription();
            PrintHistoryService.addEntriesToPrintHistory(printerConfigId, documentType, description, allFileReferences, date);
        }

        FileReferenceBean mergedFile = null;

        // If more than one file is to be printed, then merge them into one pdf file
        if (allFileReferences.size() > 1)
        {
            mergedFile = new FileReferenceBean(
                    ApplicationSettings.getDownloadTempPath(),
                    System.currentTimeMillis() + "_merge",
                    "pdf"
            );

            MergeFilesService.generateAndStoreMergeFileAndGetFileReference(allFileReferences, mergedFile);

            allFileReferences.clear();

            allFileReferences.add(mergedFile);
        }

        // Create the print jobs for the file references and print them with the legacy print helper
        List<FileReferencePrintJobBean> fileReferencePrintJobs = FileReferencePrintJobBeanHelper.getFileReferencePrintJobs(printJob, allFileReferences);
        List<PrintStatus> printStatus = LegacyPrintHelper.print(fileReferencePrintJobs);


        if (mergedFile != null)
        {
            try
            {
                // delete the merged temp file, it is not used anymore
                Files.deleteIfExists(Paths.get(FileBeanFilePathHelper.getFilePath(mergedFile)));
            }
            catch (Exception e)
            {
                // failing to delete the temp file is ignored
            }
        }

        return printStatus;
    }

    /**
     * Print a job using the legacy interface
     *
     * @param printJobs The List of legacy PlentyPrintJob objects containing information about files, printers, etc.
     */
    public static List<PrintStatus> print(List<PlentyPrintJob> printJobs)
    {
        List<PrintStatus> printStatusList = new ArrayList<>();

        for (PlentyPrintJob printJob : printJobs)
        {
            PrintStatus printStatus = LegacyPrintHelper.print(printJob);
            printStatusList.add(printStatus);

            if (printJob.getStoreInPrintHistory())
            {
                PrintHistoryService.addEntryToPrintHistory(printJob);
            }
        }

        return printStatusList;
    }

    /**
     * Print files from a MultivaluedMap
     *
     * @param json A Json-String containing a List of FilePrintJobBeans
     * @param formData A MultivaluedMap containing all contents of the uploaded form data
     *
     * @return A MultiPrintResponse containing the print statuses of the print jobs contained in the json string
     */
    public static MultiPrintResponse multiPrintFromFormData(String json, MultivaluedMap<String, String> formData)
    {
        List<FilePrintJobBean> printJobs = PrintJobBeanJsonHelper.getPrintJobs(json);
        List<String> fileContentParameters = PrintJobHelper.getFileContentParameters(printJobs);
        Map<String, InputStream> fileInputStreamMap = FormDataHelper.getFileContentInputStreamsFromFormData(formData, fileContentParameters);

        return multiPrint(printJobs, fileInputStreamMap);
    }

    /**
     * Print files from a FormDataMultiPart
     *
     * @param json A Json-String containing a List of FilePrintJobBeans
     * @param multiPartFormData A FormDataMultiPart containing all contents of the uploaded multi part form data
     *
     * @return A MultiPrintResponse containing the print statuses of the print jobs contained in the json string
     */
    public static MultiPrintResponse multiPrintFromMultiPartFormData(String json, FormDataMultiPart multiPartFormData)
    {
        List<FilePrintJobBean> printJobs = PrintJobBeanJsonHelper.getPrintJobs(json);
        List<String> fileContentParameters = PrintJobHelper.getFileContentParameters(printJobs);
        Map<String, InputStream> fileInputStreamMap = MultiPartHelper.getFileContentInputStreamsFromMultiPartFormData(multiPartFormData, fileContentParameters);

        return multiPrint(printJobs, fileInputStreamMap);
    }
}
