/*
 * Splits one print job into one FileReferencePrintJobBean per file reference, so each file is
 * printed and reported on its own.
 */
package com.calrilor.tool.services.printers.helper.printJob;

import com.calrilor.tool.services.files.bean.FileReferenceBean;
import com.calrilor.tool.services.printers.beans.FilePrintJobBean;
import com.calrilor.tool.services.printers.beans.FileReferencePrintJobBean;

import java.util.ArrayList;
import java.util.List;

public class FileReferencePrintJobBeanHelper {

    /**
     * @return one job per file reference, each with the printer settings of printJob
     */
    public static List<FileReferencePrintJobBean> getFileReferencePrintJobs(FilePrintJobBean printJob, List<FileReferenceBean> fileReferences) {
        List<FileReferencePrintJobBean> printJobs = new ArrayList<>();
        for (FileReferenceBean fileReference : fileReferences) {
            // printJob is passed as its PrinterSettingsBean, so all returned jobs share that one
            // settings object; an empty list gives no jobs, and a null list throws.
            printJobs.add(new FileReferencePrintJobBean(printJob, fileReference));
        }
        return printJobs;
    }
}
