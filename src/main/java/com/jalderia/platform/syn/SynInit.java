package com.jalderia.platform.syn;

import com.jalderia.platform.commons.CommonDao;
import com.jalderia.platform.commons.Tools;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.cyan.commons.util.StringUtils;

/**
 * 数据同步的初始化：为一张表建立变化记录表（同步模式下的同名表），表中的记录增删改时，
 * 在变化记录表中记下主键、变化的动作（1新增，2修改，3删除）和时间，由同步任务读取处理后删除
 *
 */
public final class SynInit
{
    private SynInit()
    {
    }

    /**
     * 初始化一张表的变化记录
     *
     * @param tableName 表名
     * @param dbName    数据库的名称，为空时为默认数据库
     * @param schema    保存变化记录的模式，如NODE_SYN_S
     * @throws Exception 数据库异常
     */
    public static void initTable(String tableName, String dbName, String schema) throws Exception
    {
        CommonDao dao = StringUtils.isEmpty(dbName) ? Tools.getBean(CommonDao.class) :
                Tools.getBean(CommonDao.class, dbName);

        Connection connection = dao.getConnection();
        DatabaseMetaData metaData = connection.getMetaData();

        Map<String, String> keyColumns = getKeyColumns(metaData, connection.getSchema(), tableName);
        if (keyColumns.isEmpty())
            throw new IllegalStateException("table " + tableName + " has no primary key");

        try (Statement statement = connection.createStatement())
        {
            statement.execute("create schema if not exists " + schema);

            StringBuilder sql = new StringBuilder("create table if not exists ").append(schema).append('.')
                    .append(tableName).append("(SYNID_ bigint not null primary key,SYNTIME_ timestamp,SYNACTION_ int");
            for (Map.Entry<String, String> entry : keyColumns.entrySet())
                sql.append(',').append(entry.getKey()).append(' ').append(entry.getValue());
            sql.append(')');
            statement.execute(sql.toString());

            if ("H2".equalsIgnoreCase(metaData.getDatabaseProductName()))
            {
                statement.execute("create trigger if not exists " + SynTrigger.PREFIX + schema + "_" + tableName +
                        " after insert, update, delete on " + tableName + " for each row call \"" +
                        SynTrigger.class.getName() + "\"");
            }
            else
            {
                Tools.log("no change trigger for " + tableName + " on " + metaData.getDatabaseProductName() +
                        ", changes must be written to " + schema + "." + tableName + " by the database");
            }
        }
    }

    /**
     * 表的主键列和列的类型，按主键中的顺序
     *
     * @param metaData   数据库的元数据
     * @param schemaName 表所在的模式
     * @param tableName  表名
     * @return 主键列名到列类型的映射
     * @throws Exception 读取元数据时的错误
     */
    static Map<String, String> getKeyColumns(DatabaseMetaData metaData, String schemaName, String tableName)
            throws Exception
    {
        List<String> keys = new ArrayList<String>();
        try (ResultSet rs = metaData.getPrimaryKeys(null, schemaName, tableName))
        {
            List<Object[]> list = new ArrayList<Object[]>();
            while (rs.next())
                list.add(new Object[]{rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME")});
            list.sort((a, b) -> Short.compare((Short) a[0], (Short) b[0]));
            for (Object[] key : list)
                keys.add((String) key[1]);
        }

        Map<String, String> columns = new LinkedHashMap<String, String>();
        for (String key : keys)
        {
            try (ResultSet rs = metaData.getColumns(null, schemaName, tableName, key))
            {
                if (rs.next())
                {
                    String type = rs.getString("TYPE_NAME");
                    String lower = type.toLowerCase();
                    if (lower.contains("char"))
                        type = "varchar(" + rs.getInt("COLUMN_SIZE") + ")";
                    else if (lower.contains("decimal") || lower.contains("numeric"))
                        type = "decimal(" + rs.getInt("COLUMN_SIZE") + "," + rs.getInt("DECIMAL_DIGITS") + ")";
                    columns.put(key, type);
                }
            }
        }

        return columns;
    }
}
