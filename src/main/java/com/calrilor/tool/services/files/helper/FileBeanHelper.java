/*
 * Collects the content-parameter names of file beans, one per file in the given order.
 */
package com.calrilor.tool.services.files.helper;

import com.calrilor.tool.services.files.bean.FileBean;

import java.util.ArrayList;
import java.util.List;

public class FileBeanHelper {

    /**
     * @return the content parameter of each file, in order
     */
    public static List<String> getListOfFileContentParametersFromFiles(List<FileBean> files) {
        List<String> parameters = new ArrayList<>();
        for (FileBean file : files) {
            // A null parameter is added as it is, so the result always has as many entries as
            // files.
            parameters.add(file.getContentParameter());
        }
        return parameters;
    }
}
