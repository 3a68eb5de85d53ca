/*
 * Stores the domain whitelist in a SQLite table through one lazily created ORMLite DAO and answers
 * whether a requesting domain may get access. Domains written with "*" are stored with the SQL
 * wildcard "%" and turned back into "*" for display, so the write paths convert before saving and
 * the display paths convert back. A request passes at once if it matches the built-in cloud
 * patterns; otherwise its root domain is looked up and the lowest-position matching row decides.
 * The public methods catch SQL errors, log the stack trace and return an empty, false or null
 * result instead of throwing.
 */
package com.calrilor.tool.core.security;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.calrilor.tool.core.db.SqliteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DomainAdministration
{

    private static Logger logger = LogManager.getLogger("CalriLor");
    /**
     * Shared by every method through getDomainDao; stays null until a creation succeeds.
     */
    private static Dao<DomainBean, Integer> domainDAO = null;

    private static final String PLENTY_DE_DOMAIN = "calrilor-cloud-de.com";
    private static final String PLENTY_IE_DOMAIN = "calrilor-cloud-ie.com";

    public static Dao<DomainBean, Integer> getDomainDao() throws SQLException
    {
        // If creating the DAO fails, the error is logged and thrown on; the next call tries again.
        if(domainDAO == null)
        {
            try
            {
                domainDAO = DaoManager.createDao(SqliteHelper.getPooledConnectionSource(), DomainBean.class);
                // Enables ORMLite's per-DAO object cache, so rows loaded by id are reused as the
                // same Java objects across calls.
                domainDAO.setObjectCache(true);
            }
            catch (SQLException e)
            {
                logger.error(ExceptionUtils.getStackTrace(e));
                throw e;
            }
        }

        return domainDAO;
    }

    /**
     * Seeds the two built-in cloud domains at positions 1 and 2 with access granted; the boolean
     * results are not checked, so a failed insert shows only in the log.
     */
    public static void createInitialEntries()
    {
        DomainBean deDomain = new DomainBean();
        deDomain.setDomain(PLENTY_DE_DOMAIN);
        deDomain.setPosition(1);
        deDomain.setAccess(true);

        DomainBean ieDomain = new DomainBean();
        ieDomain.setDomain(PLENTY_IE_DOMAIN);
        ieDomain.setPosition(2);
        ieDomain.setAccess(true);

        addDomainToDatabase(deDomain);
        addDomainToDatabase(ieDomain);
    }

    /**
     * Rewrites cloud-domain rows that carry one or two leading characters into the bare domain and
     * saves each one; a matched row is updated even when group 1 equals its old value.
     */
    public static void updateInitialEntries()
    {
        try
        {
            QueryBuilder<DomainBean, Integer> queryBuilder = getDomainDao().queryBuilder();
            // "_" matches exactly one character, so this finds rows with one or two leading
            // characters, e.g. "%.calrilor-cloud-de.com" or "*calrilor-cloud-ie.com".
            queryBuilder.where().like("domain", "__calrilor-cloud-__.com").or().like("domain", "_calrilor-cloud-__.com");
            PreparedQuery<DomainBean> preparedQuery = queryBuilder.prepare();
            List<DomainBean> beanList = getDomainDao().query(preparedQuery);

            // This always matches because both parts may be empty; group 1 is the text after the
            // leading non-alphanumerics, e.g. "%.calrilor-cloud-de.com" becomes
            // "calrilor-cloud-de.com".
            Pattern pattern = Pattern.compile("^[^a-zA-Z0-9]*(.*)");       // remove all leading invalid chars

            for(DomainBean domain : beanList)
            {
                Matcher matcher = pattern.matcher(domain.getDomain());

                if(matcher.find())
                {
                    String newDomain = matcher.group(1);
                    logger.debug("Set new domain: {}", newDomain);
                    domain.setDomain(newDomain);
                    getDomainDao().update(domain);
                }
            }
        }
        catch (SQLException e)
        {
            logger.error(ExceptionUtils.getStackTrace(e));
        }

    }

    public static ArrayList<DomainBean> loadAllFromDataBase()
    {
        try
        {
            QueryBuilder<DomainBean, Integer> queryBuilder = getDomainDao().queryBuilder();
            // Ascending position is the order every lookup in this class uses; on error the empty
            // list below is returned, which looks the same as an empty table.
            queryBuilder.orderBy("position", true);
            List<DomainBean> beanList = queryBuilder.query();

            return ((ArrayList<DomainBean>) beanList);
        }
        catch (SQLException e)
        {
            logger.error(ExceptionUtils.getStackTrace(e));
        }

        return new ArrayList<>();
    }

    /**
     * Built-in cloud domains return true without reading the table. Otherwise only the first row
     * by position among those matching the root domain or the "%" row counts. Example: rows
     * example.com (position 1, access false) and % (position 2, access true); "shop.example.com"
     * reduces to "example.com", row 1 comes first, result false. No row or any exception gives
     * false.
     */
    public static boolean isDomainWhitelisted(String requestingDomain)
    {
        if(isPlentyDomain(requestingDomain))    // that's a plenty domain
        {
            return true;
        }

        String domain = getRootDomain(requestingDomain);

        try
        {
            QueryBuilder queryBuilder = getDomainDao().queryBuilder();
            // Only access is read, so the other fields of the returned bean are left unfilled.
            queryBuilder.selectColumns("access");
            queryBuilder.orderBy("position", true);
            // The requested root domain is compared as plain text, its LIKE wildcards escaped. A
            // stored "%" row (entered as "*") matches every domain through the second condition.
            queryBuilder.where().raw("`domain` LIKE ? ESCAPE '\\'", new SelectArg(SqlType.STRING,
                    domain.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"))).or().eq("domain", "%");
            queryBuilder.limit(1L);
            PreparedQuery preparedQuery = queryBuilder.prepare();

            List resultList = getDomainDao().query(preparedQuery);

            if(resultList.isEmpty())
            {
                return false;
            }

            DomainBean resultBean = (DomainBean) resultList.get(0);

            return resultBean.getAccess();
        }
        catch(Exception e)
        {
            logger.error(ExceptionUtils.getStackTrace(e));
        }

        return false;
    }


    /**
     * add a new row or update the existing row for this domain
     *
     * @param domainBean the bean to add
     *
     * @return boolean if adding was successfully
     */
    public static boolean addDomainToDatabase(DomainBean domainBean)
    {
        boolean success = false;

        try
        {
            // Turns "*" into "%", which also changes the caller's bean. ORMLite's createOrUpdate
            // chooses between insert and update by the bean's id, not by its domain text.
            domainBean.setDomain(domainBean.getDomain().replace("*", "%"));

            Dao<DomainBean, Integer> domainDao = getDomainDao();
            Dao.CreateOrUpdateStatus returnStatus = domainDao.createOrUpdate(domainBean);
            success = returnStatus.isCreated() || returnStatus.isUpdated();
        }
        catch(SQLException e)
        {
            logger.error(ExceptionUtils.getStackTrace(e));
        }

        return success;
    }

    @Deprecated
    public static DomainBean getDomainBeanFromDatabase(String domain)
    {
        try
        {
            QueryBuilder queryBuilder = getDomainDao().queryBuilder();
            // Here the requested domain is the LIKE subject and each stored value the pattern, so
            // a stored "%.example.com" matches "shop.example.com" and "%" matches anything.
            queryBuilder.orderBy("position", true).where().raw("? LIKE `domain`");

            String[] result = (String[]) getDomainDao().queryRaw(queryBuilder.prepareStatementString(), domain).getFirstResult();

            if(result != null && result.length > 0)
            {
                DomainBean domainBean = new DomainBean();
                // The indexes assume the table's column order is id, domain, position, access,
                // since the raw query selects every column as text; access is stored as 1 or 0.
                domainBean.setId(Integer.valueOf(result[0]));
                domainBean.setDomain(result[1].replace("%", "*"));
                domainBean.setPosition(Integer.valueOf(result[2]));
                domainBean.setAccess(result[3].equals("1"));

                return domainBean;
            }
        }
        catch (SQLException e)
        {
            logger.error(ExceptionUtils.getStackTrace(e));
        }

        return null;
    }

    /**
     * Joins the domains with access granted, "%" shown as "*", e.g. "example.com,*"; no order is
     * set, and an empty table or SQL error gives the empty string.
     */
    public static String getWhitelistetDomains()
    {
        String domainString = "";

        try
        {
            QueryBuilder queryBuilder = getDomainDao().queryBuilder();
            queryBuilder.selectColumns("domain")
                    .where()
                    .eq("access", Boolean.TRUE);

            List<String[]> result = getDomainDao().queryRaw(queryBuilder.prepareStatementString()).getResults();

            if(!result.isEmpty())
            {
                List<String> domainList = new ArrayList<>();

                for(String[] domain : result)
                {
                    domainList.add(domain[0].replace("%", "*"));
                }

                domainString = String.join(",", domainList);
            }

        }
        catch (SQLException e)
        {
            logger.error(ExceptionUtils.getStackTrace(e));
        }

        return domainString;
    }

    public static boolean removeDomainFromDatabase(String domain)
    {
        try
        {
            // A blank argument returns false without touching the table; null throws
            // NullPointerException, which the SQLException catch does not handle.
            if(domain.trim().isEmpty())
            {
                return false;
            }

            DeleteBuilder deleteBuilder = getDomainDao().deleteBuilder();
            // Matching is exact, so callers must pass the stored form with "%" rather than "*";
            // every row with that text is deleted.
            deleteBuilder.where().eq("domain", domain);

            return deleteBuilder.delete() > 0;
        }
        catch (SQLException e)
        {
            logger.error(ExceptionUtils.getStackTrace(e));
        }

        return false;
    }


    /**
     * An empty list returns true. The first SQL error stops the loop, so entries before it stay
     * saved and false is returned.
     */
    public static boolean addAndUpdateDomainList(ArrayList<DomainBean> domainList)
    {
        try
        {
            for(DomainBean domainBean : domainList)
            {
                if(!domainBean.getDomain().trim().isEmpty())
                {
                    domainBean.setDomain(domainBean.getDomain().replace("*", "%"));

                    getDomainDao().createOrUpdate(domainBean);
                }
            }

            return true;
        }
        catch (SQLException e)
        {
            logger.error(ExceptionUtils.getStackTrace(e));
        }


        return false;
    }

    public static boolean removeDeletedDomains(ArrayList<DomainBean> domainList)
    {
        boolean success = false;

        for(DomainBean domainBean : domainList)
        {
            if(!domainBean.getDomain().trim().isEmpty())
            {
                String domain = domainBean.getDomain().replace("*", "%");

                // The result is ignored, so success only means at least one non-blank domain was
                // given, not that a row was deleted.
                removeDomainFromDatabase(domain);
                success = true;
            }
        }

        return success;
    }

    /**
     * Check if a domain belongs to calrilor
     *
     * @param domain String the domain to check
     *
     * @return true if it is a calrilor domain
     */
    private static boolean isPlentyDomain(String domain)
    {
        // Pattern.matches must cover the whole string: "a.b.calrilor-cloud-de.com" passes,
        // "calrilor-cloud-d.com" does not. The suffix checks include the dot, so
        // "xplentysystems.com" fails.
        return Pattern.matches("(.*\\.)?calrilor-cloud-[^.\\s]{2,}\\.com", domain)
                || domain.endsWith(".login.calrilor.com")
                || domain.equals("local.gd") || domain.endsWith(".local.gd")
                || domain.endsWith(".plenty.rocks")
                || domain.equals("plentysystems.com") || domain.endsWith(".plentysystems.com");
    }


    /**
     * removes subdomains from a given domain and returns the basic domain
     *
     * @param domain String
     * @return String with the root domain
     */
    public static String getRootDomain(String domain)
    {
        // Removes everything up to the last dot that is still followed by another dot:
        // "a.b.example.com" gives "example.com", "example.co.uk" gives "co.uk", and "localhost"
        // stays unchanged.
        return domain.replaceAll(".*\\.(?=.*\\.)", "");
    }
}
