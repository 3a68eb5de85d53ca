/*
 * Gives the program its SQLite database file in the caches directory through a lazily built,
 * shared pooled connection source, and prepares it: setPragmaJournalMode switches the journal to
 * write-ahead logging and createTables makes the domain and print-history tables. Failures in
 * either step are logged and swallowed, so startup continues without them.
 */
package com.calrilor.tool.core.db;

import com.calrilor.tool.core.ApplicationSettings;
import com.calrilor.tool.core.security.DomainAdministration;
import com.calrilor.tool.core.security.DomainBean;
import com.calrilor.tool.services.printers.history.bean.PrintHistoryBean;
import com.j256.ormlite.jdbc.JdbcPooledConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The SQLite database in the identifier directory, behind one pooled connection source.
 */
public class SqliteHelper {

    private static final Logger logger = LogManager.getLogger("CalriLor");
    private static final String DATABASE_FILE = "plentyBase.sqlite";
    private static JdbcPooledConnectionSource connectionSource;

    /**
     * Synchronized so concurrent first calls build exactly one source; later calls return the same
     * object.
     */
    public static synchronized JdbcPooledConnectionSource getPooledConnectionSource() throws SQLException {
        if (connectionSource == null) {
            connectionSource = new JdbcPooledConnectionSource("jdbc:sqlite:"
                    + ApplicationSettings.createAndGetCachesDirectoryWithIdentifier() + File.separator + DATABASE_FILE);
        }
        return connectionSource;
    }

    public static void setPragmaJournalMode() {
        try {
            // The raw query returns a result set that must be closed to hand its connection back
            // to the pool; only its side effect is wanted.
            DomainAdministration.getDomainDao().queryRaw("PRAGMA journal_mode=WAL").close();
        } catch (Exception e) {
            logger.error(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Creates the missing tables; fills an empty domain table with the initial domains, else mends
     * the stored ones.
     */
    public static void createTables() {
        try {
            TableUtils.createTableIfNotExists(getPooledConnectionSource(), DomainBean.class);
            TableUtils.createTableIfNotExists(getPooledConnectionSource(), PrintHistoryBean.class);
            // The count runs after the tables exist, so an empty table on first start yields 0 and
            // takes the initial branch.
            if (DomainAdministration.getDomainDao().countOf() == 0) {
                DomainAdministration.createInitialEntries();
            } else {
                DomainAdministration.updateInitialEntries();
            }
        } catch (Exception e) {
            logger.error(ExceptionUtils.getStackTrace(e));
        }
    }
}
