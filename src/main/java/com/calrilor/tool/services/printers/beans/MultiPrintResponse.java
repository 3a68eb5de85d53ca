package com.calrilor.tool.services.printers.beans;

import java.util.List;

/**
 * The print statuses of all files of a request.
 */
public class MultiPrintResponse
{
    private final List<PrintStatus> printStatusList;

    public MultiPrintResponse(List<PrintStatus> printStatusList)
    {
        this.printStatusList = printStatusList;
    }

    public List<PrintStatus> getPrintStatusList()
    {
        return printStatusList;
    }
}
