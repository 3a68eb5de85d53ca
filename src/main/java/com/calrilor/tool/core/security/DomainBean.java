/*
 * ORMLite maps each instance to one row of the domains table, which SqliteHelper creates and
 * DomainAdministration fills and reads, with the columns named by the annotations below.
 */
package com.calrilor.tool.core.security;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A row of the domain whitelist; the column order is read by index.
 */
@DatabaseTable(tableName = "domains")
public class DomainBean
{
    /**
     * The database assigns this key on insert, so a new bean needs no id set.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "domain")
    private String domain;

    @DatabaseField(columnName = "position")
    private int position;

    @DatabaseField(columnName = "access")
    private boolean access;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * Named getAccess rather than isAccess for the boolean field.
     */
    public boolean getAccess()
    {
        return access;
    }

    public void setAccess(boolean access)
    {
        this.access = access;
    }
}
