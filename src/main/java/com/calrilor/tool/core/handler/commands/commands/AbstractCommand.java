package com.calrilor.tool.core.handler.commands.commands;

import org.apache.commons.cli.Options;

/**
 * A command the user can run, such as the tray's Exit.
 */
public abstract class AbstractCommand
{
    public abstract void executeCommand(String args[]);

    public abstract Options getOptions();
}
