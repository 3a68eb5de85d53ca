/*
 * Keeps one process-wide list of loaded printer plugins. The list is copy-on-write, so adding a
 * plugin while another thread iterates the list does not throw.
 */
package com.calrilor.tool.services.printers;

import com.calrilor.tool.services.printers.communicator.PrinterCommunicator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the printer plugins that PluginStartManager loaded.
 */
public class PrinterService
{
    private static final PrinterService instance = new PrinterService();
    private final List<PrinterCommunicator> availablePrinterPlugins = new CopyOnWriteArrayList<>();

    public static PrinterService getInstance()
    {
        return instance;
    }

    public List<PrinterCommunicator> getAvailablePrinterPlugins()
    {
        // The live list is returned, not a copy, so adding to it changes the shared registry.
        return availablePrinterPlugins;
    }

    public void addPrinterPlugin(PrinterCommunicator printerCommunicator)
    {
        availablePrinterPlugins.add(printerCommunicator);
    }
}
