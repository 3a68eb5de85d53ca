/*
 * Immutable result of one print attempt, set entirely in the constructor.
 */
package com.calrilor.tool.services.printers.beans;

/**
 * The result of printing one file; message tells why it failed.
 */
public class PrintStatus
{
    private final String printerName;
    /**
     * The full path built from the file reference, as passed to the printing code.
     */
    private final String filePath;
    private final boolean success;
    /**
     * LegacyPrintHelper leaves this null on success and fills it on failure; an exception without
     * a message leaves it null too.
     */
    private final String message;

    public PrintStatus(String printerName, String filePath, boolean success, String message)
    {
        this.printerName = printerName;
        this.filePath = filePath;
        this.success = success;
        this.message = message;
    }

    public String getPrinterName()
    {
        return printerName;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public String getMessage()
    {
        return message;
    }
}
