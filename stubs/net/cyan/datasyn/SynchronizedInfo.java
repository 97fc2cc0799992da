// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.datasyn;

import java.util.List;

/**
 * The synchronization setting of one table: its name, key columns, the condition that picks its
 * rows, the triggers that record its changes, and the mode.
 */
public class SynchronizedInfo
{
    private String table;

    private List<String> keys;

    private String condition;

    private List<String> triggerList;

    private SynchronizeMode mode;

    public String getTable()
    {
        return table;
    }

    public void setTable(String table)
    {
        this.table = table;
    }

    public List<String> getKeys()
    {
        return keys;
    }

    public void setKeys(List<String> keys)
    {
        this.keys = keys;
    }

    public String getCondition()
    {
        return condition;
    }

    public void setCondition(String condition)
    {
        this.condition = condition;
    }

    /**
     * The triggers that record the table's changes, or null when the table has none.
     */
    public List<String> getTriggerList()
    {
        return triggerList;
    }

    public void setTriggerList(List<String> triggerList)
    {
        this.triggerList = triggerList;
    }

    public SynchronizeMode getMode()
    {
        return mode;
    }

    public void setMode(SynchronizeMode mode)
    {
        this.mode = mode;
    }
}
