/*
 * Gathers the names of the request fields that carry sent file contents across all print jobs of a
 * request, in one flat list.
 */
package com.calrilor.tool.services.printers.printerConfig.helper;

import com.calrilor.tool.services.files.helper.FileBeanHelper;
import com.calrilor.tool.services.printers.beans.FilePrintJobBean;

import java.util.ArrayList;
import java.util.List;

public class PrintJobHelper
{
    /**
     * @return the content parameters of the sent files of all jobs; empty if printJobs is null
     */
    public static List<String> getFileContentParameters(List<FilePrintJobBean> printJobs)
    {
        List<String> parameters = new ArrayList<>();
        if (printJobs == null)
        {
            return parameters;
        }
        for (FilePrintJobBean printJob : printJobs)
        {
            // Jobs that only reference files on disk have no content list and add nothing.
            if (printJob.getFileContentList() != null)
            {
                // Names keep job order, then file order; a name used in two jobs appears twice.
                parameters.addAll(FileBeanHelper.getListOfFileContentParametersFromFiles(printJob.getFileContentList()));
            }
        }
        return parameters;
    }
}
