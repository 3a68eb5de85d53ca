/*
 * Maps one row of the printHistory table through ORMLite annotations, with one column per
 * annotated field named after it.
 */
package com.calrilor.tool.services.printers.history.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One printed file; date is "yyyy-MM-dd HH:mm:ss", so it sorts as text.
 */
@DatabaseTable(tableName = "printHistory")
public class PrintHistoryBean
{
    /**
     * The database assigns the id on insert, and ORMLite writes it back into the bean after
     * create.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private Integer printerConfigId;
    @DatabaseField
    private String documentType;
    @DatabaseField
    private String description;
    @DatabaseField
    private String filePath;
    @DatabaseField
    private String printerName;
    @DatabaseField
    private String date;

    /**
     * ORMLite builds beans from rows through this no-argument constructor.
     */
    PrintHistoryBean()
    {
    }

    /**
     * Either printerName or the config id, type and description may be null; PrintHistoryService
     * stores rows with only one of the two groups set.
     */
    public PrintHistoryBean(Integer printerConfigId, String documentType, String description, String filePath, String printerName, String date)
    {
        this.printerConfigId = printerConfigId;
        this.documentType = documentType;
        this.description = description;
        this.filePath = filePath;
        this.printerName = printerName;
        this.date = date;
    }
}
