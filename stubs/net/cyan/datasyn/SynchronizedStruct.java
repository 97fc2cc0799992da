// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.datasyn;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.cyan.thunwind.PersistenceManager;

/**
 * One synchronizer's setting: the tables it copies from a source database to a target, and the schema of the
 * source that holds their queue tables: for each table a table of the same name with the keys of the rows to
 * copy, the action (1 insert, 2 update, 3 delete), an id (SYNID_) and a time (SYNTIME_).
 */
public class SynchronizedStruct
{
    private List<SynchronizedInfo> tables = new ArrayList<SynchronizedInfo>();

    private String source;

    private String target;

    private String synSchema;

    public List<SynchronizedInfo> getTables()
    {
        return tables;
    }

    public void setTables(List<SynchronizedInfo> tables)
    {
        this.tables = tables;
    }

    /**
     * The source database name, empty for the main one.
     */
    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    /**
     * The target database name, empty for the main one.
     */
    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }

    /**
     * The schema of the source that holds the queue tables.
     */
    public String getSynSchema()
    {
        return synSchema;
    }

    public void setSynSchema(String synSchema)
    {
        this.synSchema = synSchema;
    }

    /**
     * Prepares the tables from the source database before use: the keys of a table without keys are its primary
     * key; each table gets its queue table and, when it lists triggers (the actions "insert", "update", "delete"),
     * the trigger that records those changes of the rows its condition picks. One struct is prepared at a time:
     * the synchronizers started together would otherwise take the database's metadata lock from each other
     * statement by statement until one of them times out.
     *
     * @throws Exception when the database cannot be read
     */
    public void initTables() throws Exception
    {
        synchronized (SynchronizedStruct.class)
        {
            prepareTables();
        }
    }

    private void prepareTables() throws Exception
    {
        try (Connection connection = PersistenceManager.getManager(source).openConnection();
             Statement statement = connection.createStatement())
        {
            statement.execute("create schema if not exists " + synSchema);
            for (SynchronizedInfo info : tables)
            {
                String table = info.getTable();
                if (info.getKeys() == null)
                    info.setKeys(getPrimaryKeys(connection, connection.getSchema(), table));

                StringBuilder sql = new StringBuilder("create table if not exists ").append(synSchema).append('.')
                        .append(table).append("(SYNID_ bigint auto_increment primary key,")
                        .append("SYNTIME_ timestamp default current_timestamp,SYNACTION_ int");
                for (String key : info.getKeys())
                {
                    try (ResultSet rs = connection.getMetaData().getColumns(null, connection.getSchema(), table, key))
                    {
                        rs.next();
                        String type = rs.getString("TYPE_NAME");
                        if (type.toLowerCase().contains("char"))
                            type = "varchar(" + rs.getInt("COLUMN_SIZE") + ")";
                        sql.append(',').append(key).append(' ').append(type);
                    }
                }
                statement.execute(sql.append(')').toString());

                if (info.getTriggerList() != null)
                {
                    ChangeTrigger.setCondition(synSchema, table, info.getCondition());
                    statement.execute("create trigger if not exists " + ChangeTrigger.name(synSchema, table)
                            + " after " + String.join(",", info.getTriggerList()) + " on " + table
                            + " for each row call \"" + ChangeTrigger.class.getName() + "\"");
                }
            }
        }
    }

    static List<String> getPrimaryKeys(Connection connection, String schema, String table) throws SQLException
    {
        List<Object[]> list = new ArrayList<Object[]>();
        try (ResultSet rs = connection.getMetaData().getPrimaryKeys(null, schema, table))
        {
            while (rs.next())
                list.add(new Object[]{rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME")});
        }
        list.sort((a, b) -> Short.compare((Short) a[0], (Short) b[0]));

        List<String> keys = new ArrayList<String>();
        for (Object[] key : list)
            keys.add((String) key[1]);
        return keys;
    }
}
