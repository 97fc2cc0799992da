// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.meta;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import net.cyan.thunwind.dialect.Dialect;

/**
 * Describes the structure of a table (columns, primary key, indexes), either read from the
 * database or built to be synchronized to it.
 */
public class TableInfo
{
    private final String tableName;

    private final boolean flag;

    private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

    private final List<IndexInfo> indexes = new ArrayList<IndexInfo>();

    private PrimaryKeyConstraint primaryKey;

    /**
     * @param tableName name of the table, possibly qualified by a schema ("db.TABLE")
     * @param flag      flag kept with the description; callers pass true for "db.TABLE" names
     */
    public TableInfo(String tableName, boolean flag)
    {
        this.tableName = tableName;
        this.flag = flag;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void addColumn(ColumnInfo column)
    {
        columns.add(column);
    }

    public void addConstraint(PrimaryKeyConstraint constraint)
    {
        primaryKey = constraint;
    }

    /**
     * The primary key constraint, or null when the table has none.
     */
    public PrimaryKeyConstraint getPrimaryKey()
    {
        return primaryKey;
    }

    public void addIndex(IndexInfo index)
    {
        indexes.add(index);
    }

    /**
     * Creates the table in the database, or alters it to match this description.
     */
    public void synchronize(Connection connection, Dialect dialect) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
