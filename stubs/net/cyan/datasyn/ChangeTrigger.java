// Stand-in for the net.cyan framework: the change trigger its synchronizers put on a source table (H2).
package net.cyan.datasyn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.api.Trigger;

/**
 * Records each changed row of a table in the queue table of the same name in a synchronization schema: its
 * keys and the action (1 insert, 2 update, 3 delete). The trigger is named {@code DS_<schema>_<table>}. A
 * condition set for the trigger (":new.COLUMN" for the row's values) picks the rows recorded; without one every
 * row is. Rows written by a running synchronizer are not recorded again.
 */
public class ChangeTrigger implements Trigger
{
    static final String PREFIX = "DS_";

    private static final Map<String, String> CONDITIONS = new ConcurrentHashMap<String, String>();

    private static final ThreadLocal<Boolean> APPLYING = new ThreadLocal<Boolean>();

    private static final Pattern NEW_COLUMN = Pattern.compile(":new\\.(\\w+)", Pattern.CASE_INSENSITIVE);

    private String triggerName;

    private String insertSql;

    private List<String> columns = new ArrayList<String>();

    private int[] keyIndexes;

    static String name(String schema, String table)
    {
        return (PREFIX + schema + "_" + table).toUpperCase();
    }

    /**
     * Sets the condition of the trigger of a table and queue schema, or none (null).
     */
    static void setCondition(String schema, String table, String condition)
    {
        if (condition == null || condition.trim().isEmpty())
            CONDITIONS.remove(name(schema, table));
        else
            CONDITIONS.put(name(schema, table), condition);
    }

    /**
     * Marks whether the current thread writes rows that a synchronizer copies.
     */
    static void setApplying(boolean applying)
    {
        if (applying)
            APPLYING.set(Boolean.TRUE);
        else
            APPLYING.remove();
    }

    @Override
    public void init(Connection conn, String schemaName, String triggerName, String tableName, boolean before,
                     int type) throws SQLException
    {
        this.triggerName = triggerName.toUpperCase();
        String queueSchema = triggerName.substring(PREFIX.length(), triggerName.length() - tableName.length() - 1);

        try (ResultSet rs = conn.getMetaData().getColumns(null, schemaName, tableName, null))
        {
            while (rs.next())
                columns.add(rs.getString("COLUMN_NAME").toUpperCase());
        }
        List<String> keys = SynchronizedStruct.getPrimaryKeys(conn, schemaName, tableName);

        keyIndexes = new int[keys.size()];
        StringBuilder sql = new StringBuilder("insert into ").append(queueSchema).append('.').append(tableName)
                .append("(SYNACTION_");
        for (int i = 0; i < keys.size(); i++)
        {
            keyIndexes[i] = columns.indexOf(keys.get(i).toUpperCase());
            sql.append(',').append(keys.get(i));
        }
        sql.append(") values(?");
        for (int i = 0; i < keys.size(); i++)
            sql.append(",?");
        insertSql = sql.append(')').toString();
    }

    @Override
    public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException
    {
        if (APPLYING.get() != null)
            return;

        int action = oldRow == null ? 1 : newRow == null ? 3 : 2;
        Object[] row = newRow == null ? oldRow : newRow;
        if (!accepts(conn, row))
            return;

        try (PreparedStatement statement = conn.prepareStatement(insertSql))
        {
            statement.setInt(1, action);
            for (int i = 0; i < keyIndexes.length; i++)
                statement.setObject(2 + i, row[keyIndexes[i]]);
            statement.executeUpdate();
        }

        // a changed key: the row under the old key is gone
        if (action == 2)
        {
            for (int index : keyIndexes)
            {
                if (oldRow[index] == null ? newRow[index] != null : !oldRow[index].equals(newRow[index]))
                {
                    fire(conn, oldRow, null);
                    return;
                }
            }
        }
    }

    private boolean accepts(Connection conn, Object[] row) throws SQLException
    {
        String condition = CONDITIONS.get(triggerName);
        if (condition == null)
            return true;

        List<Object> values = new ArrayList<Object>();
        Matcher matcher = NEW_COLUMN.matcher(condition);
        StringBuffer sql = new StringBuffer("select count(*) from (values(1)) t where ");
        while (matcher.find())
        {
            values.add(row[columns.indexOf(matcher.group(1).toUpperCase())]);
            matcher.appendReplacement(sql, "?");
        }
        matcher.appendTail(sql);

        try (PreparedStatement statement = conn.prepareStatement(sql.toString()))
        {
            for (int i = 0; i < values.size(); i++)
                statement.setObject(i + 1, values.get(i));
            try (ResultSet rs = statement.executeQuery())
            {
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }
}
