/*
 * Builds and queries daily statistics tables holding one row per department and date, with one
 * numeric column per stat item. createDateStatTable defines the key columns, item columns and
 * indexes, then synchronizes them with the database. The annotated queries then sum or list those
 * item columns for a date or date range, filtered by department, area id or area code pattern.
 * Each query takes the table name first and the list of item column names last.
 */
package com.jalderia.platform.stat;

import com.jalderia.platform.commons.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.cyan.thunwind.annotation.SQL;
import net.cyan.thunwind.annotation.SQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;
import net.cyan.thunwind.meta.ColumnInfo;
import net.cyan.thunwind.meta.IndexInfo;
import net.cyan.thunwind.meta.PrimaryKeyConstraint;
import net.cyan.thunwind.meta.TableInfo;

/**
 * 统计数据的dao
 *
 */
public abstract class StatDataDao extends GeneralDao
{
    /**
     * Looks up the instance registered for the given manager through Tools.getBean.
     */
    public static StatDataDao getDao(String manager) throws Exception
    {
        return Tools.getBean(StatDataDao.class, manager);
    }

    /**
     * 根据数据项创建日报数据表
     *
     * @param tableName 表名
     * @param items     数据项
     * @throws Exception 异常
     */
    public void createDateStatTable(String tableName, List<StatItem> items) throws Exception
    {
        TableInfo tableInfo = new TableInfo(tableName, false);

        tableInfo.addColumn(new ColumnInfo("DEPTID", "number(7)"));
        tableInfo.addColumn(new ColumnInfo("STATDATE", "date"));
        tableInfo.addColumn(new ColumnInfo("AREAID", "number(7)"));
        tableInfo.addColumn(new ColumnInfo("AREACODE", "varchar(50)"));

        // Integer items get number(9) and every other data type gets number(12,2); e.g. code "cnt"
        // of type INTEGER becomes column CNT number(9).
        for (StatItem item : items)
        {
            if (item.getDataType() == StatDataType.INTEGER)
            {
                tableInfo.addColumn(new ColumnInfo(item.getDataColumnName(), "number(9)"));
            } else
            {
                tableInfo.addColumn(new ColumnInfo(item.getDataColumnName(), "number(12,2)"));
            }
        }

        tableInfo.addColumn(new ColumnInfo("CREATETIME", "date"));

        // The key allows one row per department and day, which is why single-day department
        // queries read that row without summing.
        tableInfo.addConstraint(new PrimaryKeyConstraint("PK_" + tableName, new String[]{"DEPTID", "STATDATE"}));

        // Each index begins with the given columns and then covers every item column; names use
        // the first column, e.g. IX_T_DEPTID, so the four index names stay distinct.
        createIndex(tableInfo, items, "DEPTID", "STATDATE");
        createIndex(tableInfo, items, "AREAID", "STATDATE");
        createIndex(tableInfo, items, "AREACODE", "STATDATE");
        createIndex(tableInfo, items, "STATDATE");

        // Synchronizes the definition with the live database using the session's dialect.
        tableInfo.synchronize(getConnection(), getSession().getDialect());
    }

    private void createIndex(TableInfo tableInfo, List<StatItem> items, String... columns)
    {
        List<String> columnList = new ArrayList<String>(Arrays.asList(columns));

        for (StatItem item : items)
        {
            columnList.add(item.getDataColumnName());
        }

        tableInfo.addIndex(new IndexInfo("IX_" + tableInfo.getTableName() + "_" + columns[0], columnList));
    }

    @SQL("select $this.3{,sum(`@`)} from @this.1 where STATDATE=:2")
    public abstract Double[] sumData(String tableName, Date statDate, List<String> columns) throws Exception;

    @SQL("select $this.4{,sum(`@`)} from @this.1 where STATDATE>=?2 and STATDATE<=?3")
    public abstract Double[] sumData(String tableName, Date beginDate, Date endDate, List<String> columns) throws Exception;

    /**
     * There is no sum here because the key allows at most one row for a department on one day.
     */
    @SQL("select $this.4{,`@`} from @this.1 where DEPTID=:2 and STATDATE=:3")
    public abstract Double[] getDataForDept(String tableName, Integer deptId, Date statDate, List<String> columns) throws Exception;

    @SQL("select $this.5{,sum(`@`)} from @this.1 where DEPTID=:2 and STATDATE>=?3 and STATDATE<=?4")
    public abstract Double[] sumDataForDept(String tableName, Integer deptId, Date beginDate, Date endDate, List<String> columns) throws Exception;

    @SQL("select $this.4{,sum(`@`)} from @this.1 where AREAID=:2 and STATDATE=:3")
    public abstract Double[] sumDataForArea(String tableName, Integer areaId, Date statDate, List<String> columns) throws Exception;

    @SQL("select $this.5{,sum(`@`)} from @this.1 where AREAID=:2 and STATDATE>=?3 and STATDATE<=?4")
    public abstract Double[] sumDataForArea(String tableName, Integer areaId, Date beginDate, Date endDate, List<String> columns) throws Exception;

    /**
     * The area code is used as a LIKE pattern as given, so the caller adds any wildcard, e.g.
     * "3201%" for every code starting with 3201.
     */
    @SQL("select $this.4{,sum(`@`)} from @this.1 where AREACODE like :2 and STATDATE=:3")
    public abstract Double[] sumDataForAreaCodeLike(String tableName, String areaCode, Date statDate, List<String> columns) throws Exception;

    @SQL("select $this.5{,sum(`@`)} from @this.1 where AREACODE like :2 and STATDATE>=?3 and STATDATE<=?4")
    public abstract Double[] sumDataForAreaCodeLike(String tableName, String areaCode, Date beginDate, Date endDate, List<String> columns) throws Exception;

    /**
     * Rows start with DEPTID followed by the item values, and deptIds fills the IN list.
     */
    @SQL("select DEPTID,$this.4{,`@`} from @this.1 where DEPTID in ?2 and STATDATE=:3")
    public abstract List<Object[]> listDataForDepts(String tableName, List<Integer> deptIds, Date statDate, List<String> columns) throws Exception;

    @SQL("select DEPTID,$this.5{,sum(`@`)} from @this.1 where DEPTID in ?2 and STATDATE>=?3 and STATDATE<=?4 group by DEPTID")
    public abstract List<Object[]> listDataForDepts(String tableName, List<Integer> deptIds, Date beginDate, Date endDate, List<String> columns) throws Exception;

    /**
     * Groups by area id, and min(AREACODE) picks a single code for each area's row.
     */
    @SQL("select AREAID,min(AREACODE),$this.3{,sum(`@`)} from @this.1 where STATDATE=:2 group by AREAID")
    public abstract List<Object[]> listDataForAreas(String tableName, Date statDate, List<String> columns) throws Exception;

    @SQL("select AREAID,min(AREACODE),$this.4{,sum(`@`)} from @this.1 where STATDATE>=?2 and STATDATE<=?3 group by AREAID")
    public abstract List<Object[]> listDataForAreas(String tableName, Date begin, Date end, List<String> columns) throws Exception;

    /**
     * Removes every row but leaves the table and its indexes in place.
     */
    @SQLUpdate("delete from @this.1")
    public abstract void truncateStatData(String tableName) throws Exception;
}
