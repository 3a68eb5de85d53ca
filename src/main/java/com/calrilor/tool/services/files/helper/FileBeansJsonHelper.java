package com.calrilor.tool.services.files.helper;

import com.calrilor.tool.helper.JsonHelper;
import com.calrilor.tool.services.files.bean.FileBean;

import java.util.List;

public class FileBeansJsonHelper {

    /**
     * @return the files of the JSON list, or the fallback when the JSON is missing or malformed
     */
    public static List<FileBean> getFileList(String json, List<FileBean> fallback) {
        List<FileBean> files = JsonHelper.getListFromJson(json, FileBean.class);
        return files != null ? files : fallback;
    }
}
