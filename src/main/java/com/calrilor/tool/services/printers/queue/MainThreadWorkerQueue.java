package com.calrilor.tool.services.printers.queue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs tasks on the thread that called handleQueue, the main thread of the program.
 */
public class MainThreadWorkerQueue
{
    private static final Logger logger = LogManager.getLogger("CalriLor");
    private static final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    /**
     * Takes tasks from the queue and runs them, for ever.
     */
    public static void handleQueue()
    {
        while (true)
        {
            try
            {
                queue.take().run();
            }
            catch (InterruptedException e)
            {
                logger.error(ExceptionUtils.getStackTrace(e));
                return;
            }
        }
    }

    /**
     * Puts the task on the queue and waits for its result; its exception is thrown here.
     */
    public static <T> T executeAndWait(Callable<T> task) throws Exception
    {
        FutureTask<T> futureTask = new FutureTask<>(task);
        queue.put(futureTask);
        try
        {
            return futureTask.get();
        }
        catch (ExecutionException e)
        {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}
