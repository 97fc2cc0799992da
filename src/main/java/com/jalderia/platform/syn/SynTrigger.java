package com.jalderia.platform.syn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.h2.api.Trigger;

/**
 * H2数据库中记录表变化的触发器，由SynInit建立：触发器名为SYN_模式_表名，
 * 把变化记录的主键和动作写到这个模式下的同名表中
 *
 */
public class SynTrigger implements Trigger
{
    static final String PREFIX = "SYN_";

    private static final AtomicLong SYNID = new AtomicLong(System.currentTimeMillis() * 1000);

    private String insertSql;

    /**
     * 主键列在行中的位置
     */
    private int[] keyIndexes;

    @Override
    public void init(Connection conn, String schemaName, String triggerName, String tableName, boolean before,
                     int type) throws java.sql.SQLException
    {
        String s = triggerName.substring(PREFIX.length());
        String synSchema = s.substring(0, s.length() - tableName.length() - 1);

        try
        {
            Map<String, String> keyColumns = SynInit.getKeyColumns(conn.getMetaData(), schemaName, tableName);

            List<String> columns = new ArrayList<String>();
            try (ResultSet rs = conn.getMetaData().getColumns(null, schemaName, tableName, null))
            {
                while (rs.next())
                    columns.add(rs.getString("COLUMN_NAME"));
            }

            keyIndexes = new int[keyColumns.size()];
            StringBuilder sql = new StringBuilder("insert into ").append(synSchema).append('.').append(tableName)
                    .append("(SYNID_,SYNTIME_,SYNACTION_");
            int i = 0;
            for (String key : keyColumns.keySet())
            {
                keyIndexes[i++] = columns.indexOf(key);
                sql.append(',').append(key);
            }
            sql.append(") values(?,?,?");
            for (i = 0; i < keyIndexes.length; i++)
                sql.append(",?");
            sql.append(')');

            insertSql = sql.toString();
        }
        catch (java.sql.SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new java.sql.SQLException(ex);
        }
    }

    @Override
    public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws java.sql.SQLException
    {
        int action = oldRow == null ? 1 : newRow == null ? 3 : 2;
        Object[] row = newRow == null ? oldRow : newRow;

        try (PreparedStatement statement = conn.prepareStatement(insertSql))
        {
            statement.setLong(1, SYNID.incrementAndGet());
            statement.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            statement.setInt(3, action);
            for (int i = 0; i < keyIndexes.length; i++)
                statement.setObject(4 + i, row[keyIndexes[i]]);
            statement.executeUpdate();
        }

        //主键修改时，原来的主键也记为删除
        if (action == 2)
        {
            boolean changed = false;
            for (int index : keyIndexes)
            {
                Object o = oldRow[index];
                if (o == null ? newRow[index] != null : !o.equals(newRow[index]))
                    changed = true;
            }

            if (changed)
                fire(conn, oldRow, null);
        }
    }
}
