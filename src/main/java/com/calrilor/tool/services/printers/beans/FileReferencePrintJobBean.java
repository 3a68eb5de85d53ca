/*
 * Pairs one file on disk with the printer settings to use for it, so a job with several files
 * becomes one printable unit per file.
 */
package com.calrilor.tool.services.printers.beans;

import com.calrilor.tool.services.files.bean.FileReferenceBean;

/**
 * One file on disk with the printer settings of its job.
 */
public class FileReferencePrintJobBean
{
    /**
     * Held by reference; FileReferencePrintJobBeanHelper passes the same settings object to every
     * file of a job.
     */
    private final PrinterSettingsBean printerSettings;
    private final FileReferenceBean fileReference;

    public FileReferencePrintJobBean(PrinterSettingsBean printerSettings, FileReferenceBean fileReference)
    {
        this.printerSettings = printerSettings;
        this.fileReference = fileReference;
    }

    public PrinterSettingsBean getPrinterSettings()
    {
        return printerSettings;
    }

    public FileReferenceBean getFileReference()
    {
        return fileReference;
    }
}
