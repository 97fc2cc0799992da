/*
 * Progress snapshot returned by RecordCountQuery.getProcess: the table currently being
 * synchronised, the rows left in it, and the rows left across all tables of the schema.
 */
package com.jalderia.distributed;

public class RecordCountProcess
{
    private String currentTable;

    public String getCurrentTable()
    {
        return currentTable;
    }

    public void setCurrentTable(String currentTable)
    {
        this.currentTable = currentTable;
    }

    private int currentRemain;

    public int getCurrentRemain()
    {
        return currentRemain;
    }

    public void setCurrentRemain(int currentRemain)
    {
        this.currentRemain = currentRemain;
    }

    private int totalRemain;

    public int getTotalRemain()
    {
        return totalRemain;
    }

    public void setTotalRemain(int totalRemain)
    {
        this.totalRemain = totalRemain;
    }
}
