package com.calrilor.tool.services.printers.helper.printTask;

import com.calrilor.tool.helper.JsonHelper;
import com.calrilor.tool.services.printers.beans.FilePrintJobBean;

import java.util.List;

public class PrintJobBeanJsonHelper {

    /**
     * @return the print jobs of a JSON array, or null if the JSON is blank or malformed
     */
    public static List<FilePrintJobBean> getPrintJobs(String json) {
        return JsonHelper.getListFromJson(json, FilePrintJobBean.class);
    }
}
