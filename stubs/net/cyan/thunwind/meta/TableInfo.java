// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.meta;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.cyan.datasyn.SynchronizedStruct;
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
     * Creates the table in the database, or adds the columns it lacks; then creates the indexes that are
     * missing. Oracle type names (number, varchar2) are written as their standard forms.
     */
    public void synchronize(Connection connection, Dialect dialect) throws Exception
    {
        String table = tableName.contains(".") ? tableName.substring(tableName.lastIndexOf('.') + 1) : tableName;
        // a qualified name is looked up in its own schema only (created when missing); the schema is created in
        // turn with the synchronizers preparing their tables, which would otherwise take the database's metadata
        // lock from it statement by statement until it times out
        String schema = tableName.contains(".") ? tableName.substring(0, tableName.lastIndexOf('.')).toUpperCase() : null;
        if (schema != null)
        {
            synchronized (SynchronizedStruct.class)
            {
                try (Statement st = connection.createStatement())
                {
                    st.execute("create schema if not exists " + schema);
                }
            }
        }
        DatabaseMetaData meta = connection.getMetaData();
        Set<String> existing = new HashSet<String>();
        boolean found = false;
        for (String name : new String[]{table, table.toUpperCase(), table.toLowerCase()})
        {
            try (ResultSet rs = meta.getColumns(null, schema, name, null))
            {
                while (rs.next())
                {
                    found = true;
                    existing.add(rs.getString("COLUMN_NAME").toUpperCase());
                }
            }
            if (found)
                break;
        }
        try (Statement st = connection.createStatement())
        {
            if (!found)
            {
                StringBuilder sql = new StringBuilder("create table ").append(tableName).append(" (");
                for (int i = 0; i < columns.size(); i++)
                    sql.append(i == 0 ? "" : ", ").append(columns.get(i).getName()).append(' ').append(sqlType(columns.get(i)));
                if (primaryKey != null)
                    sql.append(", primary key (").append(String.join(",", primaryKey.getColumns())).append(")");
                st.executeUpdate(sql.append(")").toString());
            }
            else
            {
                for (ColumnInfo column : columns)
                {
                    if (!existing.contains(column.getName().toUpperCase()))
                        st.executeUpdate("alter table " + tableName + " add " + column.getName() + " " + sqlType(column));
                }
            }
            for (IndexInfo index : indexes)
            {
                try
                {
                    st.executeUpdate("create index " + index.getName() + " on " + tableName + " (" +
                            String.join(",", index.getColumns()) + ")");
                }
                catch (SQLException ex)
                {
                    // the index exists already
                }
            }
        }
    }

    private static String sqlType(ColumnInfo column)
    {
        return column.getType().replaceAll("(?i)\\bnumber\\b", "numeric").replaceAll("(?i)\\bvarchar2\\b", "varchar");
    }
}
