/*
 * Tracks table-by-table progress of a data initialization and reports it through the progress
 * interface. setTableCount starts a new run, each setTable call moves to the next table, and
 * setState replaces the displayed name and description with message keys.
 */
package com.jalderia.distributed;

import com.jalderia.platform.commons.Tools;

import net.cyan.arachne.ProgressInfo;

public class DataInitProgressInfo implements DataInitListener, ProgressInfo
{
    private static final long serialVersionUID = -824179636191272772L;

    private int tableCount;

    private int tableIndex;

    private String tableName;

    private String state;

    private String description;

    public void setTableCount(int tableCount)
    {
        this.tableCount = tableCount;
        // The table name is not cleared here, so a previous run's name still shows until the first
        // setTable call.
        this.tableIndex = 0;
        this.state = null;
        description = null;
    }

    public void setTable(String tableName)
    {
        tableIndex++;
        this.tableName = tableName;
    }

    public void setState(String state, String description)
    {
        this.state = state;
        this.description = description;
    }

    public String getProgressName()
    {
        if (state != null)
            return Tools.getMessage(state);
        else if (tableName == null)
            return "";

        return Tools.getMessage("distributed.datainit.progressname", tableName);
    }

    public float getPercentage()
    {
        // Guards against dividing by zero before any count is set. For example, after
        // setTableCount(4) and two setTable calls, this returns 2/4 = 0.5.
        if (tableCount == 0)
            return 0;
        else
            return (float) tableIndex / tableCount;
    }

    public String getDescription()
    {
        // The description is used as a message key, formatted with the current table name.
        if (description != null)
            return Tools.getMessage(description, tableName);
        else if (tableName == null)
            return "";

        return Tools.getMessage("distributed.datainit.description",
                tableName, tableIndex, tableCount);
    }
}
