package com.calrilor.tool.core.handler.commands.commands;

import org.apache.commons.cli.Options;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExitCommand extends AbstractCommand
{

    private static Logger logger = LogManager.getLogger("CalriLor");

    public ExitCommand() {
        super();
    }

    @Override public void executeCommand(String args[])
    {
        logger.info("Shutdown Base");

        // Exit status 0 stops the whole JVM as a normal shutdown, so no code after this call runs
        // and the command never returns.
        System.exit(0);
    }

    @Override public Options getOptions()
    {
        Options options = new Options();

        // no options specified
        // there must always be an implementation, as all Commands extend the abstract class

        return options;
    }

}
