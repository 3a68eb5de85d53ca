/*
 * Immutable description of an installed printer and the options it offers, built in one
 * constructor call. Every option is a list of names as strings. The lists are stored as given, not
 * copied, so a caller that later changes a passed list changes the bean too.
 */
package com.calrilor.tool.services.printers.beans;

import java.util.List;

/**
 * An installed printer with what it supports, as listed by GET /printers.
 */
public class PrinterBean
{
    private final String printerName;
    private final List<String> paperSizes;
    private final List<String> paperTrays;
    private final List<String> duplexModes;
    private final List<String> paperOrientations;
    private final List<String> printerPlugins;

    /**
     * Arguments are taken in field order; five of them are List<String>, so swapping two would not
     * be caught by the compiler.
     */
    public PrinterBean(String printerName, List<String> paperSizes, List<String> paperTrays, List<String> duplexModes, List<String> paperOrientations, List<String> printerPlugins)
    {
        this.printerName = printerName;
        this.paperSizes = paperSizes;
        this.paperTrays = paperTrays;
        this.duplexModes = duplexModes;
        this.paperOrientations = paperOrientations;
        this.printerPlugins = printerPlugins;
    }

    public String getPrinterName()
    {
        return printerName;
    }

    public List<String> getPaperSizes()
    {
        return paperSizes;
    }

    public List<String> getPaperTrays()
    {
        return paperTrays;
    }

    public List<String> getDuplexModes()
    {
        return duplexModes;
    }

    public List<String> getPaperOrientations()
    {
        return paperOrientations;
    }

    public List<String> getPrinterPlugins()
    {
        return printerPlugins;
    }
}
