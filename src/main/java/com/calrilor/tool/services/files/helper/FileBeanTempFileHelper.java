/*
 * Stores sent file contents under fresh random names in the download temp directory and returns
 * references to them. Each file's content is looked up in the stream map by its content parameter,
 * copied to disk, and the stream closed. Files that cannot be stored are logged and dropped, so
 * the returned list can be shorter than the input and its indexes need not match it.
 */
package com.calrilor.tool.services.files.helper;

import com.calrilor.tool.core.ApplicationSettings;
import com.calrilor.tool.services.files.bean.FileBean;
import com.calrilor.tool.services.files.bean.FileReferenceBean;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileBeanTempFileHelper {

    private static final Logger logger = LogManager.getLogger("CalriLor");

    /**
     * Writes each file's content to a new file in the download directory; a file without content
     * or failing to write is skipped.
     *
     * @return the references of the written files, or null if files is null
     */
    public static List<FileReferenceBean> generateTempFilesAndGetFileReferences(List<FileBean> files, Map<String, InputStream> fileInputStreamMap) {
        if (files == null) {
            return null;
        }
        List<FileReferenceBean> references = new ArrayList<>();
        for (FileBean file : files) {
            // A null map is treated like a map with no entries, so every file is skipped instead
            // of throwing.
            InputStream stream = fileInputStreamMap == null ? null : fileInputStreamMap.get(file.getContentParameter());
            if (stream == null) {
                logger.error("No content in '{}', file skipped", file.getContentParameter());
                continue;
            }
            // A random UUID as the name keeps two sent files with the same name from colliding;
            // only the extension is taken from the sent file.
            FileReferenceBean reference = new FileReferenceBean(ApplicationSettings.getDownloadTempPath(), UUID.randomUUID().toString(), file.getExtension());
            // try-with-resources closes the sent stream whether the copy succeeds or fails.
            try (InputStream in = stream) {
                // Without a copy option Files.copy refuses to overwrite an existing target; with a
                // UUID name the target is expected not to exist.
                Files.copy(in, Paths.get(FileBeanFilePathHelper.getFilePath(reference)));
                // The reference is added only after the copy returns, so a failed write leaves no
                // reference in the result.
                references.add(reference);
            } catch (Exception e) {
                logger.error(ExceptionUtils.getStackTrace(e));
            }
        }
        return references;
    }
}
