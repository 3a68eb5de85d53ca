/*
 * Describes one print job as read from the print request: printer settings inherited from
 * PrinterSettingsBean, the files sent with the request, the files already on disk, and data for
 * the print history.
 */
package com.calrilor.tool.services.printers.beans;

import com.calrilor.tool.services.files.bean.FileBean;
import com.calrilor.tool.services.files.bean.FileReferenceBean;

import java.util.List;

/**
 * A print job of files sent with the request and files already on disk, with the printer settings.
 */
public class FilePrintJobBean extends PrinterSettingsBean
{
    /**
     * Files whose content arrives in separate request fields; PrintJobHelper gathers their content
     * parameters.
     */
    private List<FileBean> fileContentList;
    private List<FileReferenceBean> fileReferences;
    /**
     * Left unset, this stays false.
     */
    private boolean storeInPrintHistory;
    /**
     * Integer, so an absent value stays null and is stored as null in the history.
     */
    private Integer printerConfigId;
    private String documentType;
    private String description;

    public List<FileBean> getFileContentList()
    {
        return fileContentList;
    }

    public List<FileReferenceBean> getFileReferences()
    {
        return fileReferences;
    }

    public boolean isStoreInPrintHistory()
    {
        return storeInPrintHistory;
    }

    public Integer getPrinterConfigId()
    {
        return printerConfigId;
    }

    public String getDocumentType()
    {
        return documentType;
    }

    public String getDescription()
    {
        return description;
    }
}
