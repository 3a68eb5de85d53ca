package com.calrilor.tool.servlets.beans.printers;

import com.calrilor.tool.services.printers.beans.PrinterSettingsBean;

/**
 * A job of the legacy interface: one file on disk with the printer settings.
 */
public class PlentyPrintJob extends PrinterSettingsBean
{
    private String filePath;
    private boolean storeInPrintHistory;

    public String getFilePath()
    {
        return filePath;
    }

    public boolean getStoreInPrintHistory()
    {
        return storeInPrintHistory;
    }
}
