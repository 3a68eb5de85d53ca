/*
 * Writes sent file contents to the paths the file beans name and reports one ActionResult per
 * file. Contents come from a map keyed by content parameter, such as the maps FormDataHelper and
 * MultiPartHelper return. Results keep the input order, and ActionResultHelper can pick out the
 * failed ones.
 */
package com.calrilor.tool.services.files.helper;

import com.calrilor.tool.services.files.bean.ActionResult;
import com.calrilor.tool.services.files.bean.FileBean;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SaveFileBeanHelper {

    private static final Logger logger = LogManager.getLogger("CalriLor");

    /**
     * Writes each file's content to its path, replacing an existing file.
     *
     * @return one ActionResult per file, failed with a message when its content is missing or writing fails
     */
    public static List<ActionResult> saveFiles(List<FileBean> files, Map<String, InputStream> fileInputStreamMap) {
        List<ActionResult> results = new ArrayList<>();
        for (FileBean file : files) {
            // A null map throws here, unlike FileBeanTempFileHelper, which treats it as empty.
            InputStream stream = fileInputStreamMap.get(file.getContentParameter());
            if (stream == null) {
                results.add(new ActionResult(file, false, "No content in '" + file.getContentParameter() + "'"));
                continue;
            }
            // Each stream is closed after its file, success or not, so the map's streams are used
            // up after this call.
            try (InputStream in = stream) {
                // REPLACE_EXISTING overwrites a file already at the path; a folder that does not
                // exist makes the copy throw, and the file is reported failed.
                Files.copy(in, Paths.get(FileBeanFilePathHelper.getFilePath(file)), StandardCopyOption.REPLACE_EXISTING);
                results.add(new ActionResult(file, true, null));
            } catch (Exception e) {
                logger.error(ExceptionUtils.getStackTrace(e));
                // e.toString() keeps the exception class in the message, for example the class
                // name of a NoSuchFileException followed by the path.
                results.add(new ActionResult(file, false, e.toString()));
            }
        }
        return results;
    }
}
