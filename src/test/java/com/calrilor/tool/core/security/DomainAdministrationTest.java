/*
 * Tests the domain whitelist stored in the SQLite table. Each entry has a position and an access
 * flag, and these decide whether a host passes. createTables rewrites entries that carry a legacy
 * wildcard prefix, and entries can be listed and removed. The table is emptied before each test,
 * so entries and positions never carry over between tests.
 */
package com.calrilor.tool.core.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrilor.tool.core.db.SqliteHelper;
import com.j256.ormlite.table.TableUtils;

import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DomainAdministrationTest {

    @BeforeEach
    void emptyTable() throws Exception {
        // createTables runs first so the table exists before clearTable empties it.
        SqliteHelper.createTables();
        TableUtils.clearTable(SqliteHelper.getPooledConnectionSource(), DomainBean.class);
    }

    /**
     * Stores one entry; its position sets the order used by lookups and listings.
     */
    private static void add(String domain, int position, boolean access) {
        DomainBean bean = new DomainBean();
        bean.setDomain(domain);
        bean.setPosition(position);
        bean.setAccess(access);
        DomainAdministration.addDomainToDatabase(bean);
    }

    @Test
    void whitelistDecidesByRootDomainAndPosition() {
        add("example.com", 1, true);
        add("blocked.com", 2, false);
        // A subdomain matches through its root domain, while a lookalike with an underscore and a
        // different top-level domain do not match.
        assertTrue(DomainAdministration.isDomainWhitelisted("a.b.example.com"));
        assertFalse(DomainAdministration.isDomainWhitelisted("exampl_.com"));
        assertFalse(DomainAdministration.isDomainWhitelisted("evil.example"));
        // No entry for this host was added, yet it passes, so the whitelist is expected to admit
        // it without a stored entry.
        assertTrue(DomainAdministration.isDomainWhitelisted("shop.calrilor-cloud-fr.com"));

        // The catch-all at position 3 admits unknown hosts, but blocked.com at position 2 still
        // denies its subdomain, so the lower position takes precedence.
        add("*", 3, true);
        assertTrue(DomainAdministration.isDomainWhitelisted("evil.example"));
        assertFalse(DomainAdministration.isDomainWhitelisted("www.blocked.com"));
        // Only allowing entries are listed, in position order; the denied blocked.com is left out.
        assertEquals("example.com,*", DomainAdministration.getWhitelistetDomains());
    }

    @Test
    void createTablesMendsLegacyEntries() {
        // The legacy forms with a leading % or * are stored as given; the second createTables call
        // is expected to strip those prefixes.
        add("%.calrilor-cloud-de.com", 1, true);
        add("*calrilor-cloud-ie.com", 2, true);
        SqliteHelper.createTables();
        assertEquals("calrilor-cloud-de.com,calrilor-cloud-ie.com", DomainAdministration.getWhitelistetDomains());
    }

    @Test
    void listAndRemove() {
        add("second.com", 2, true);
        add("first.com", 1, true);
        // The entries were inserted out of order and are expected back sorted by position.
        assertEquals(java.util.List.of("first.com", "second.com"), DomainAdministration.loadAllFromDataBase().stream()
                .map(DomainBean::getDomain).collect(Collectors.toList()));
        assertTrue(DomainAdministration.removeDomainFromDatabase("first.com"));
        // Removing a domain that is already gone returns false instead of failing.
        assertFalse(DomainAdministration.removeDomainFromDatabase("first.com"));
        assertEquals(1, DomainAdministration.loadAllFromDataBase().size());
    }
}
