/*
 * The base that both FilePrintJobBean and PlentyPrintJob extend, so LegacyPrintHelper can print
 * either kind of job through one method that takes these settings.
 */
package com.calrilor.tool.services.printers.beans;

/**
 * The printer settings shared by all print jobs; copies is 1 when not given.
 */
public class PrinterSettingsBean
{
    private String printerName;
    private String paperFormat;
    private String paperTray;
    private String paperSide;
    private String orientation;
    /**
     * An explicit 0 or a negative number is kept as it is; the Copies attribute then rejects it
     * and the print is reported failed.
     */
    private int copies = 1;

    public String getPrinterName()
    {
        return printerName;
    }

    public String getPaperFormat()
    {
        return paperFormat;
    }

    public String getPaperTray()
    {
        return paperTray;
    }

    public String getPaperSide()
    {
        return paperSide;
    }

    public String getOrientation()
    {
        return orientation;
    }

    public int getCopies()
    {
        return copies;
    }
}
