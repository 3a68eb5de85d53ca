package com.calrilor.tool.services.files.helper;

import com.calrilor.tool.services.files.bean.FileBean;

import java.nio.file.Paths;

public class FileBeanFilePathHelper {

    /**
     * @return folder + name + "." + extension; the folder may end with a separator or not
     */
    public static String getFilePath(FileBean fileBean) {
        return Paths.get(fileBean.getPath(), fileBean.getName() + "." + fileBean.getExtension()).toString();
    }
}
