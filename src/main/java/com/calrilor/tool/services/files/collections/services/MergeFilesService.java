/*
 * Merges several PDF files on disk into one target file with PDFBox and returns the target's
 * reference. Each source and the target are turned into full paths by FileBeanFilePathHelper, and
 * the whole merge runs inside one try block.
 */
package com.calrilor.tool.services.files.collections.services;

import com.calrilor.tool.services.files.bean.FileReferenceBean;
import com.calrilor.tool.services.files.helper.FileBeanFilePathHelper;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

public class MergeFilesService {

    private static final Logger logger = LogManager.getLogger("CalriLor");

    /**
     * Merges the PDFs, in order, into the target file.
     *
     * @return the target, or null if merging failed
     */
    public static FileReferenceBean generateAndStoreMergeFileAndGetFileReference(List<FileReferenceBean> files, FileReferenceBean target) {
        PDFMergerUtility merger = new PDFMergerUtility();
        try {
            for (FileReferenceBean file : files) {
                // Sources are added in list order, so the pages of the first reference come first
                // in the merged file.
                merger.addSource(new File(FileBeanFilePathHelper.getFilePath(file)));
            }
            merger.setDestinationFileName(FileBeanFilePathHelper.getFilePath(target));
            // The memory-only stream cache keeps PDFBox's scratch buffers in memory instead of
            // temporary files on disk.
            merger.mergeDocuments(IOUtils.createMemoryOnlyStreamCache());
            return target;
        } catch (Exception e) {
            logger.error(ExceptionUtils.getStackTrace(e));
            return null;
        }
    }
}
