/*
 * Writes and prunes the SQLite print history through ORMLite. All public methods share one DAO,
 * created on first use from the pooled connection source. Each method catches SQLException and
 * logs it rather than passing it on. Rows from the file-reference path carry job data, rows from
 * legacy jobs a printer name, and clearUpPrintHistory deletes rows by comparing their date text.
 */
package com.calrilor.tool.services.printers.history.service;

import com.calrilor.tool.core.arguments.PlentyArguments;
import com.calrilor.tool.core.db.SqliteHelper;
import com.calrilor.tool.helper.DateHelper;
import com.calrilor.tool.services.files.bean.FileReferenceBean;
import com.calrilor.tool.services.files.helper.FileBeanFilePathHelper;
import com.calrilor.tool.services.printers.history.bean.PrintHistoryBean;
import com.calrilor.tool.servlets.beans.printers.PlentyPrintJob;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The print history in SQLite behind one lazily created DAO.
 */
public class PrintHistoryService
{
    private static final Logger logger = LogManager.getLogger("CalriLor");
    private static Dao<PrintHistoryBean, Integer> printHistoryDao = null;

    private static Dao<PrintHistoryBean, Integer> getPrintHistoryDao() throws SQLException
    {
        // The DAO is created on the first call, so nothing touches the database until the history
        // is first written or cleared.
        if (printHistoryDao == null)
        {
            printHistoryDao = DaoManager.createDao(SqliteHelper.getPooledConnectionSource(), PrintHistoryBean.class);
        }
        return printHistoryDao;
    }

    /**
     * Adds a row per file.
     */
    public static void addEntriesToPrintHistory(Integer printerConfigId, String documentType, String description, List<FileReferenceBean> fileReferences, String date)
    {
        try
        {
            // Each file gets its own insert; an SQLException ends the loop, so rows for earlier
            // files stay and later files get none.
            for (FileReferenceBean fileReference : fileReferences)
            {
                // The printer name is stored null here; the path is folder plus name, a dot and
                // the extension.
                getPrintHistoryDao().create(new PrintHistoryBean(printerConfigId, documentType, description, FileBeanFilePathHelper.getFilePath(fileReference), null, date));
            }
        }
        catch (SQLException e)
        {
            logger.error(ExceptionUtils.getStackTrace(e));
        }
    }

    public static void addEntryToPrintHistory(PlentyPrintJob printJob)
    {
        try
        {
            // The date is taken now rather than passed in, and the config id, type and description
            // are null for legacy jobs.
            getPrintHistoryDao().create(new PrintHistoryBean(null, null, null, printJob.getFilePath(), printJob.getPrinterName(), DateHelper.getFormattedCurrentDateString()));
        }
        catch (SQLException e)
        {
            logger.error(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Deletes the rows older than getClearUpDownloadsAfterDays() days; none when that is 0 or less.
     */
    public static void clearUpPrintHistory()
    {
        int days = PlentyArguments.getInstance().getClearUpDownloadsAfterDays();
        // With 30 days, rows dated more than 30 days before now are deleted; 0 or a negative value
        // turns the cleanup off.
        if (days <= 0)
        {
            return;
        }

        // The cutoff must be in the same pattern as the stored dates, because the where clause
        // compares them as strings.
        String earlierDate = DateFormatUtils.format(DateUtils.addDays(new Date(), -days), DateHelper.DATE_PATTERN);
        try
        {
            DeleteBuilder<PrintHistoryBean, Integer> deleteBuilder = getPrintHistoryDao().deleteBuilder();
            // SelectArg binds the cutoff as a query parameter instead of putting it into the SQL
            // text.
            deleteBuilder.where().lt("date", new SelectArg(earlierDate));
            // delete() runs the statement and returns the number of removed rows, which is logged.
            logger.info("clearUpPrintHistory: Deleted {} entries", deleteBuilder.delete());
        }
        catch (SQLException e)
        {
            logger.error(ExceptionUtils.getStackTrace(e));
        }
    }
}
