// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.datasyn;

import java.util.ArrayList;
import java.util.List;

/**
 * One synchronizer's setting: the tables it copies from a source database to a target.
 */
public class SynchronizedStruct
{
    private List<SynchronizedInfo> tables = new ArrayList<SynchronizedInfo>();

    public List<SynchronizedInfo> getTables()
    {
        return tables;
    }

    public void setTables(List<SynchronizedInfo> tables)
    {
        this.tables = tables;
    }

    /**
     * Prepares the tables' settings (keys, triggers) from the source database before use.
     *
     * @throws Exception when the database cannot be read
     */
    public void initTables() throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
