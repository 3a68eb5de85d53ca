package com.calrilor.tool.services.printers.communicator;

/**
 * Implemented by printer plugins, which list their implementation for java.util.ServiceLoader.
 */
public interface PrinterCommunicator {

    String getPrinterPluginName();
}
