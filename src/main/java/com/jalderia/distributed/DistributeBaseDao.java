package com.jalderia.distributed;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyan.commons.transaction.TransactionMode;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.StringUtils;
import net.cyan.thunwind.Session;
import net.cyan.thunwind.dao.GeneralDao;
import net.cyan.thunwind.dialect.Dialect;
import net.cyan.thunwind.meta.ColumnInfo;
import net.cyan.thunwind.meta.PrimaryKeyConstraint;
import net.cyan.thunwind.meta.TableInfo;

/**
 * 分布式相关数据库的访问Dao的基类
 */
public abstract class DistributeBaseDao extends GeneralDao
{
    /**
     * 获取当前的数据库类型
     *
     * @return 数据库类型
     * @throws Exception 获取发生异常
     */
    @Transactional(mode = TransactionMode.none)
    public String getDbType() throws Exception
    {
        // Dialect names ending in "dialect" lose those 7 characters, so "oracledialect" becomes
        // "oracle".
        String name = getManager().getDialect().getName();
        if (name.endsWith("dialect"))
            name = name.substring(0, name.length() - 7);

        return name;
    }

    /**
     * 对当前的数据库模式，确保DTDEPTS表存在并且是最新结构
     *
     * @param dbName 数据库名称
     * @throws Exception 确保过程中发生异常
     */
    public void initDeptTable(String dbName) throws Exception
    {
        // Each init*Table method builds the expected schema and synchronises it against the live
        // database, creating or altering the table as needed.
        TableInfo tableInfo = new TableInfo(dbName + ".DTDEPTS", true);
        tableInfo.addColumn(new ColumnInfo("DEPTID", "number(7)"));
        tableInfo.addConstraint(new PrimaryKeyConstraint("PK_DTDEPTS", "DEPTID"));

        Session session = getSession();
        tableInfo.synchronize(session.getConnection(), session.getDialect());
    }

    /**
     * 对当前的数据库模式，确保DTUSERS表存在并且是最新结构
     *
     * @param dbName 数据库名称
     * @throws Exception 确保过程中发生异常
     */
    public void initUserTable(String dbName) throws Exception
    {
        TableInfo tableInfo = new TableInfo(dbName + ".DTUSERS", true);
        tableInfo.addColumn(new ColumnInfo("USERID", "number(9)"));
        tableInfo.addConstraint(new PrimaryKeyConstraint("PK_DTUSERS", "USERID"));

        Session session = getSession();
        tableInfo.synchronize(session.getConnection(), session.getDialect());
    }

    /**
     * 对当前的数据库模式，确保DTDEPTS和DTUSERS表存在并且是最新结构
     *
     * @param dbName 数据库名称
     * @throws Exception 确保过程中发生异常
     */
    public void initTables(String dbName) throws Exception
    {
        initDeptTable(dbName);
        initUserTable(dbName);
    }

    /**
     * 对当前的数据库模式，确保DTSIGN表存在并且是最新结构
     *
     * @param dbName 数据库名称
     * @throws Exception 确保过程中发生异常
     */
    public void initSignTable(String dbName) throws Exception
    {
        TableInfo tableInfo = new TableInfo(dbName + ".DTSIGN", true);
        tableInfo.addColumn(new ColumnInfo("NAME", "varchar(50)"));
        tableInfo.addColumn(new ColumnInfo("LASTMODIFIED", "datetime"));
        tableInfo.addColumn(new ColumnInfo("SIGN", "varchar(1000)"));
        tableInfo.addConstraint(new PrimaryKeyConstraint("PK_DTSIGN", "NAME"));

        Session session = getSession();
        tableInfo.synchronize(session.getConnection(), session.getDialect());
    }

    /**
     * 获取数据库名为指定名称的Sign对象，不存在，返回null
     *
     * @param name   Sign对象名
     * @param dbName 目标数据库名
     * @return Sign对象，可选
     * @throws Exception 获取发生异常
     */
    public Sign getSign(String name, String dbName) throws Exception
    {
        // dbName is concatenated into the SQL text, so it must be a plain schema name; only NAME
        // is bound as a parameter.
        return sqlQueryFirst("select * from " + dbName + ".DTSIGN where NAME=:", Sign.class, name);
    }

    /**
     * 在数据库dbName里面更新名称为sign.getName()的Sign，不存在就插入
     *
     * @param sign   Sign对象
     * @param dbName 目标数据库名
     * @throws Exception 插入或更新时发生异常
     */
    public void updateSign(Sign sign, String dbName) throws Exception
    {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("LASTMODIFIED", sign.getLastModified());
        values.put("SIGN", sign.getSign());

        // Keyed on NAME: an existing row gets LASTMODIFIED and SIGN overwritten, otherwise a row
        // is inserted.
        sqlInsertOrUpdate(dbName + ".DTSIGN", values, Collections.singletonMap("NAME", sign.getName()));
    }

    /**
     * 对当前的数据库模式，确保DTCONFIG表存在并且是最新结构
     *
     * @param dbName 数据库名称
     * @throws Exception 确保过程中发生异常
     */
    public void initConfigTable(String dbName) throws Exception
    {
        TableInfo tableInfo = new TableInfo(dbName + ".DTCONFIG", true);
        tableInfo.addColumn(new ColumnInfo("NAME", "varchar(50)"));
        tableInfo.addColumn(new ColumnInfo("VALUE", "varchar(500)"));
        tableInfo.addConstraint(new PrimaryKeyConstraint("PK_DTCONFIG", "NAME"));

        Session session = getSession();
        tableInfo.synchronize(session.getConnection(), session.getDialect());
    }

    /**
     * 读取dbName库中的名称为name的config
     *
     * @param name   config名称
     * @param dbName 数据库名
     * @return config的值，可选
     * @throws Exception 读取过程中发生异常
     */
    public String getConfig(String name, String dbName) throws Exception
    {
        return sqlQueryFirst("select VALUE from " + dbName + ".DTCONFIG where NAME=:", name);
    }

    /**
     * 设置数据库dbName中的config
     *
     * @param name    config名称
     * @param value   config值
     * @param dbName 数据库名称
     * @throws Exception 设置过程中发生异常
     */
    public void setConfig(String name, String value, String dbName) throws Exception
    {
        // Upsert keyed on NAME, so repeated calls with the same name keep a single row.
        sqlInsertOrUpdate(dbName + ".DTCONFIG",
                Collections.singletonMap("VALUE", value),
                Collections.singletonMap("NAME", name));
    }

    /**
     * 确保DTRECORDCOUNT表存在，并且是最新结构
     *
     * @param dbName 要检查的数据库名称
     * @throws Exception 确保时发生异常
     */
    public void initRecordCountTable(String dbName) throws Exception
    {
        TableInfo tableInfo = new TableInfo(dbName + ".DTRECORDCOUNT", true);
        tableInfo.addColumn(new ColumnInfo("TABLENAME", "varchar(50)"));
        tableInfo.addColumn(new ColumnInfo("RECORDCOUNT", "integer"));
        //添加本字段用于显示同步进度
        tableInfo.addColumn(new ColumnInfo("SYNEDCOUNT", "integer"));
        tableInfo.addColumn(new ColumnInfo("ORDERID", "integer"));
        tableInfo.addConstraint(new PrimaryKeyConstraint("PK_DTRECORDCOUNT", "TABLENAME"));

        Session session = getSession();
        tableInfo.synchronize(session.getConnection(), session.getDialect());
    }

    /**
     * 清空数据库表DTRECORDCOUNT的数据
     *
     * @param dbName 要清空的数据库名称
     * @throws Exception 清空时发生异常
     */
    public void clearRecordCounts(String dbName) throws Exception
    {
        executeSql("delete from " + dbName + ".DTRECORDCOUNT");
    }

    /**
     * 设置数据库Dbname中，表tableName的数据数量为count
     *
     * @param tableName 表名
     * @param count     要设置的表的数据数量
     * @param dbName    数据库名称
     * @param orderId   排序id，不需要排序就null
     * @throws Exception 设置过程中发生异常
     */
    public void setRecordCount(String tableName, int count, String dbName, Integer orderId) throws Exception
    {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("RECORDCOUNT", count);
        if (orderId != null)
            values.put("ORDERID", orderId);
        // When orderId is null, ORDERID is left out of the values, so an update keeps the existing
        // order and an insert leaves it empty.
        sqlInsertOrUpdate(dbName + ".DTRECORDCOUNT",
                values,
                Collections.singletonMap("TABLENAME", tableName));
    }

    /**
     * 设置数据库Dbname中，表tableName的同步数据数量增加了
     *
     * @param tableName 表名
     * @param count     要设置的被同步的表的数据数量
     * @param dbName    数据库名称
     * @throws Exception 设置过程中发生异常
     */
    public void addSynedCount(String tableName, int count, String dbName) throws Exception
    {
        // nvl treats a missing SYNEDCOUNT as 0, so the first increment of 5 stores 5 rather than
        // null.
        int ret = executeSql("update "
                + dbName
                + ".DTRECORDCOUNT set SYNEDCOUNT=nvl(SYNEDCOUNT,0)+:2"
                + " where TABLENAME=:1", tableName, count);

        // No row was updated, so one is inserted with RECORDCOUNT -1, marking the total as not yet
        // known.
        if (ret == 0)
        {
            executeSql("insert into "
                    + dbName
                    + ".DTRECORDCOUNT(TABLENAME,RECORDCOUNT,SYNEDCOUNT)"
                    + " values (:1,-1,:2)", tableName, count);
        }
    }

    /**
     * 获取dbName数据定义中，表名包含tableName的RecordCount
     *
     * @param dbName    数据库名称
     * @param tableName 表名，支持模糊搜索
     * @return 指定tableName的表的记录数定义
     * @throws Exception 获取发生异常
     */
    public List<RecordCount> getRecordCounts(String dbName, String tableName) throws Exception
    {
        // An empty filter becomes null; a value like "DOC" becomes "%DOC%" for a substring match.
        if (StringUtils.isEmpty(tableName))
            tableName = null;
        else
            tableName = "%" + tableName + "%";

        // Rows are ordered by ORDERID first and by table name within the same order.
        return sqlQuery("select * from " + dbName + ".DTRECORDCOUNT where TABLENAME like ? order by ORDERID,TABLENAME", RecordCount.class, tableName);
    }

    /**
     * 获取dbName数据库中，tableName表的数据数量
     *
     * @param dbName    数据库名称
     * @param tableName 要查询的表名
     * @return dbName数据库中，tableName表的数据数量
     * @throws Exception 查询过程中发生异常
     */
    public int getRecordCount(String dbName, String tableName) throws Exception
    {
        // Counts the actual rows of the table, unlike getRecordCount1, which reads the stored
        // figure.
        Number count = sqlQueryFirst("select count(*) from " + dbName + "." + tableName);
        if (count != null)
            return count.intValue();
        else
            return 0;
    }

    /**
     * 获取记录数
     */
    public int getRecordCount1(String dbName, String tableName) throws Exception
    {
        // Returns -1 when the table has no row in DTRECORDCOUNT, which is the same value
        // addSynedCount stores for an unknown total.
        Number count = sqlQueryFirst("select RECORDCOUNT from " + dbName + ".DTRECORDCOUNT where TABLENAME=:1 order by TABLENAME", tableName);
        if (count != null)
            return count.intValue();
        else
            return -1;
    }

    /**
     * 向数据库dbName中添加用户userId
     *
     * @param userId 用户id
     * @param dbName 数据库名称
     * @throws Exception 添加过程中发生异常
     */
    public void addUser(Integer userId, String dbName) throws Exception
    {
        // Inserts only when absent, so repeated calls for the same user never violate PK_DTUSERS.
        Number count = sqlQueryFirst("select count(*) from " + dbName + ".DTUSERS where USERID=:", userId);
        if (count.intValue() == 0)
            executeSql("insert into " + dbName + ".DTUSERS(USERID) values(:1)", userId);
    }

    /**
     * 删除数据库dbName中的用户userId
     *
     * @param userId 用户id
     * @param dbName 数据库名称
     * @throws Exception 删除过程中发生异常
     */
    public void deleteUser(Integer userId, String dbName) throws Exception
    {
        executeSql("delete from " + dbName + ".DTUSERS where USERID=:", userId);
    }

    /**
     * 清空dbName中的节点维护机构表
     *
     * @param dbName 数据库名称
     * @throws Exception 清空过程中发生异常
     */
    public void clearDepts(String dbName) throws Exception
    {
        executeSql("delete from " + dbName + ".DTDEPTS");
    }

    /**
     * 添加维护权限数据库名称为dbName中，deptId为deptId的机构
     *
     * @param deptId 机构id
     * @param dbName 数据库名称
     * @throws Exception 添加过程中发生异常
     */
    public void addDept(Integer deptId, String dbName) throws Exception
    {
        // Inserts only when absent, so duplicate ids in the input list are skipped silently.
        Number count = sqlQueryFirst("select count(*) from " + dbName + ".DTDEPTS where DEPTID=:", deptId);
        if (count.intValue() == 0)
            executeSql("insert into " + dbName + ".DTDEPTS(DEPTID) values(:1)", deptId);
    }

    /**
     * 设置分布式节点维护机构权限，其中deptIds表的机构将具有维护权限
     * 由于该操作会删除DTDEPTS表中的所有记录然后再插入，因此要启动事务
     *
     * @param deptIds 设置维护权限的机构id列表
     * @param dbName  数据库名称
     * @throws Exception 设置过程中发生异常
     */
    @Transactional
    public void setDepts(List<Integer> deptIds, String dbName) throws Exception
    {
        // Clearing first makes the list a full replacement; an empty list leaves the node with no
        // departments.
        clearDepts(dbName);

        for (Integer deptId : deptIds)
            addDept(deptId, dbName);
    }

    /**
     * 清空本地的权限用户
     *
     * @param dbName 数据库名称
     * @throws Exception 删除过程中发生异常
     */
    public void clearUsers(String dbName) throws Exception
    {
        executeSql("delete from " + dbName + ".DTUSERS");
    }

    /**
     * 确保DTUSERS表中的用户与DTDEPTS表一致
     * 本操作需要删除表中的所有记录并重新进行插入，因此增加事务
     *
     * @param dbName 数据库名称
     * @throws Exception 刷新过程中发生异常
     */
    @Transactional
    public void refreshUsers(String dbName) throws Exception
    {
        // Rebuilt from scratch so that users who left the listed departments are dropped.
        clearUsers(dbName);

        executeSql("insert into " + dbName + ".DTUSERS(USERID) " +
                "select distinct USERID from PFUSERDEPT ud " +
                "join PFDEPT d1 on ud.DEPTID=d1.DEPTID " +
                "join PFDEPT d2 on d1.LEFTVALUE>=d2.LEFTVALUE and d1.LEFTVALUE<d2.RIGHTVALUE " +
                "where d2.DEPTID in (select DEPTID from " + dbName + ".DTDEPTS)");
    }

    /**
     * 设置分布式节点维护机构权限，其中depts表中的机构将具有维护权限
     * 由于该操作会修改表DTDEPTS和DTUSERS，因此要启动事务
     *
     * @param depts  设置维护权限的机构列表
     * @param dbName 数据库名称
     * @throws Exception 设置过程中发生异常
     */
    public void setDeptsAndRefreshUsers(List<Dept> depts, String dbName) throws Exception
    {
        List<Integer> deptIds = new ArrayList<Integer>();
        for (Dept dept : depts)
            deptIds.add(dept.getDeptId());

        setDeptIdsAndRefreshUsers(deptIds, dbName);
    }

    /**
     * 设置分布式节点维护机构权限，其中deptIds表的机构将具有维护权限
     * 由于该操作会修改表DTDEPTS和DTUSERS，因此要启动事务
     *
     * @param deptIds 设置维护权限的机构id列表
     * @param dbName  数据库名称
     * @throws Exception 设置过程中发生异常
     */
    @Transactional
    public void setDeptIdsAndRefreshUsers(List<Integer> deptIds, String dbName) throws Exception
    {
        // Order matters: refreshUsers reads DTDEPTS, so the departments must be written first.
        setDepts(deptIds, dbName);
        refreshUsers(dbName);
    }

    /**
     * 清空数据库dbName的节点维护机构表和权限用户表
     *
     * @param dbName 数据库名称
     * @throws Exception 清空过程中发生异常
     */
    @Transactional
    public void clearDeptsAndUsers(String dbName) throws Exception
    {
        clearDepts(dbName);
        clearUsers(dbName);
    }

    /**
     * 将主键列表keys中的项加入到buffer入
     * 加入时使用逗号分隔且可以正确处理数据库关键字
     *
     * @param buffer 目标缓存
     * @param keys   要添加的主键名列表
     * @throws Exception 添加过程中发生异常
     */
    protected void addKeys(StringBuilder buffer, List<String> keys) throws Exception
    {
        Dialect dialect = getSession().getDialect();
        boolean first = true;
        for (String key : keys)
        {
            if (first)
                first = false;
            else
                buffer.append(",");
            // Key names are passed through the dialect so that reserved words are quoted
            // correctly.
            buffer.append(dialect.transferKeyWord(key));
        }
    }

    /**
     * 获取向数据库dbName中表tableName插入数据的sql语句
     *
     * @param tableName 表名
     * @param dbName    数据库名称
     * @param keys      主键，若使用表的primaryKey，该值为null
     * @return 获取后的sql语句
     * @throws Exception 获取过程中发生异常
     */
    protected String getInitDataSql(String tableName, String dbName, List<String> keys) throws Exception
    {
        Dialect dialect = getSession().getDialect();

        // With null keys, the primary key columns of the table are used.
        if (keys == null)
        {
            TableInfo tableInfo = getTableInfo(tableName);
            PrimaryKeyConstraint primaryKey = tableInfo.getPrimaryKey();
            keys = primaryKey.getColumns();
        }

        StringBuilder buffer = new StringBuilder();
        // The generated form is: insert into db.T(k1,k2,SYNACTION_) select k1,k2,1 from T. The
        // target is expected to have the key columns plus SYNACTION_.
        buffer.append("insert into ").append(dbName).append(".").append(dialect.transferKeyWord(tableName))
                .append("(");
        addKeys(buffer, keys);
        buffer.append(",");
        buffer.append("SYNACTION_");
        buffer.append(")select ");
        addKeys(buffer, keys);
        buffer.append(",1 from ").append(dialect.transferKeyWord(tableName));

        return buffer.toString();
    }

    /**
     * 获取查询表tableName中主键数据的sql语句
     *
     * @param tableName 表名
     * @param keys      主键，若使用表的primaryKey，该值为null
     * @return 获取后的sql语句
     * @throws Exception 获取过程中发生异常
     */
    protected String getInitDataSelectSql(String tableName, List<String> keys) throws Exception
    {
        if (keys == null)
        {
            TableInfo tableInfo = getTableInfo(tableName);
            PrimaryKeyConstraint primaryKey = tableInfo.getPrimaryKey();
            keys = primaryKey.getColumns();
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append("select ");
        boolean first = true;
        for (String key : keys)
        {
            if (first)
                first = false;
            else
                buffer.append(",");
            // Backtick quoting is written directly here rather than taken from the dialect.
            buffer.append("`").append(key).append("`");
        }

        buffer.append(" from `").append(tableName).append("`");

        return buffer.toString();
    }

    /**
     * 初始化数据库dbName中表tableName的数据
     *
     * @param tableName 表名
     * @param dbName    要设置数据的数据库名称
     * @param keys      主键，若使用表的primaryKey，该值为null
     * @return 插入的数据数量
     * @throws Exception 设置过程中发生异常
     */
    public int initData(String tableName, String dbName, List<String> keys) throws Exception
    {
        return executeNativeSql(getInitDataSql(tableName, dbName, keys));
    }

    /**
     * dbName中初始化表tableName的数据，插入满足条件condition的表，如果没有满足条件的数据，则执行空操作
     *
     * @param tableName 表名
     * @param dbName    数据库名称
     * @param keys      主键，若使用表的primaryKey，该值为null
     * @param condition 插入数据需要满足的条件
     * @return 添加的数据数量
     * @throws Exception 添加过程中发生异常，如没有指定表
     */
    public int initDataByCondition(String tableName, String dbName, List<String> keys, String condition)
            throws Exception
    {
        // Strips the ":new." prefix so a trigger-style condition such as ":new.DEPTID=3" becomes
        // "DEPTID=3".
        return executeNativeSql(getInitDataSql(tableName, dbName, keys)
                + " where " + condition.replace(":new.", ""));
    }

    /**
     * 初始化数据库dbName中表tableName满足条件condition的数据，逐条插入，插入失败时抛出异常
     *
     * @param tableName 表名
     * @param dbName    要设置数据的数据库名称
     * @param keys      主键，若使用表的primaryKey，该值为null
     * @param condition 插入数据需要满足的条件
     * @return 插入的数据数量
     * @throws Exception 设置过程中发生异常
     */
    @Transactional(mode = TransactionMode.none)
    public int initDataByCondition1(final String tableName, final String dbName, final List<String> keys, final String condition)
            throws Exception
    {
        String sql = getInitDataSelectSql(tableName, keys)
                + " where " + condition.replace(":new.", "");

        // Rows are read first and then inserted one at a time into the target, with SYNACTION_ set
        // to 1 on each.
        List<Map<String, Object>> rows = sqlQuery(sql, Map.class);
        for (Map<String, Object> row : rows)
        {
            row.put("SYNACTION_", 1);

            // A failed insert is logged and rethrown.
            try
            {
                sqlInsert(dbName + "." + tableName, row);
            }
            catch (Exception ex)
            {
                Tools.log(ex);
                throw ex;
            }
        }

        // Returns the number of rows selected, which equals the number inserted, since a failed
        // insert throws.
        return rows.size();
    }

    /**
     * 初始化数据库dbName中表tableName的数据
     *
     * @param tableName 表名
     * @param dbName    要设置数据的数据库名称
     * @param keys      主键，若使用表的primaryKey，该值为null
     * @param orderId   排序编号
     * @throws Exception 设置过程中发生异常
     */
    public void initData(String tableName, String dbName, List<String> keys, Integer orderId) throws Exception
    {
        // Stores the count of inserted rows as the table's RECORDCOUNT, which later serves as the
        // progress total.
        int count = initData(tableName, dbName, keys);
        setRecordCount(tableName, count, dbName, orderId);
    }

    /**
     * dbName中初始化表tableName的数据，插入满足条件condition的表
     *
     * @param tableName 表名
     * @param dbName    数据库名称
     * @param keys      主键，若使用表的primaryKey，该值为null
     * @param condition 插入数据需要满足的条件
     * @param orderId   排序编号
     * @throws Exception 插入过程中发生异常
     */
    public void initDataByCondition(String tableName, String dbName, List<String> keys, String condition, Integer orderId)
            throws Exception
    {
        int count = initDataByCondition(tableName, dbName, keys, condition);
        setRecordCount(tableName, count, dbName, orderId);
    }

    /**
     * 逐条初始化表tableName满足条件condition的数据并记录数量，不启动事务
     *
     * @param tableName 表名
     * @param dbName    数据库名
     * @param keys      主键，若使用表的primaryKey，该值为null
     * @param condition 条件
     * @param orderId   排序编号
     * @throws Exception 插入过程中发生异常
     */
    @Transactional(mode = TransactionMode.none)
    public void initDataByCondition1(final String tableName, final String dbName, final List<String> keys,
                                     final String condition, final Integer orderId)
            throws Exception
    {
        int count = initDataByCondition1(tableName, dbName, keys, condition);
        setRecordCount(tableName, count, dbName, orderId);
    }

    /**
     * 初始化数据库dbName中表tableName的数据
     * 本方法仅仅适用于需要按DEPTID进行过滤的表
     *
     * @param tableName 表名
     * @param dbName    要设置数据的数据库名称
     * @param keys      主键，若使用表的primaryKey，该值为null
     * @param orderId   排序编号
     * @throws Exception 设置过程中发生异常
     */
    public void initDataByDeptId(String tableName, String dbName, List<String> keys, Integer orderId) throws Exception
    {
        // Copies only rows whose DEPTID is in DTDEPTS, so setDepts must run before this.
        int count = executeNativeSql(getInitDataSql(tableName, dbName, keys) +
                " where DEPTID in (select DEPTID from " + dbName + ".DTDEPTS)");
        setRecordCount(tableName, count, dbName, orderId);
    }

    /**
     * 初始化数据库dbName中表tableName的数据
     * 本方法仅仅适用于需要按USER进行过滤的表
     *
     * @param tableName 表名
     * @param dbName    要设置数据的数据库名称
     * @param keys      主键，若使用表的primaryKey，该值为null
     * @param orderId   排序编号
     * @throws Exception 设置过程中发生异常
     */
    public void initDataByUserId(String tableName, String dbName, List<String> keys, Integer orderId) throws Exception
    {
        // Copies only rows whose USERID is in DTUSERS, so refreshUsers must run before this.
        int count = executeNativeSql(getInitDataSql(tableName, dbName, keys)
                + " where USERID in (select USERID from " + dbName + ".DTUSERS)");
        setRecordCount(tableName, count, dbName, orderId);
    }
}
