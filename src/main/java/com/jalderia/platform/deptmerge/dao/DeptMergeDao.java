/*
 * Data access for moving records between department IDs: it rewrites a table's department column,
 * backs up the keys of affected rows into PFDEPTMERGEBAK, and tracks per-table progress for a
 * merge item in DeptMergeRecord rows. Two methods build native SQL from given names, and two are
 * declared by OQL annotations.
 */
package com.jalderia.platform.deptmerge.dao;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.deptmerge.entity.MergeConfig;

import java.util.List;
import java.util.stream.Collectors;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;
import net.cyan.thunwind.meta.PrimaryKeyConstraint;
import net.cyan.thunwind.meta.TableInfo;

public abstract class DeptMergeDao extends GeneralDao
{

    /**
     * 合并表记录
     *
     * @param tableName    合并表名
     * @param deptField    合并字段名
     * @param sourceDeptId 转换前
     * @param targetDeptId 转移后
     */
    public void updateDeptTable(String tableName, String deptField, Integer sourceDeptId, Integer targetDeptId)
            throws Exception
    {
        setNativeSql(true);

        // Every row holding sourceDeptId gets targetDeptId; with 5 and 9, rows at 5 become 9 and
        // all other rows stay.
        String sql = "update " + tableName + " set " + deptField + " = ?1 where " + deptField + " =?2";

        executeSql(sql, targetDeptId, sourceDeptId);
    }

    /**
     * Writes state as a raw integer and stamps updateTime from the database clock.
     */
    @OQLUpdate("update DeptMergeRecord set state = ?1, updateTime = sysdate() " +
            "where tableName = ?2 and itemId = ?3")
    public abstract void updateDeptMergeProcess(Integer state, String table, Integer itemId)
            throws Exception;

    /**
     * Returns configs for tables whose record for the item has a state other than 2, the ordinal
     * of MergeState.success.
     */
    @OQL("select m from MergeConfig m left join DeptMergeRecord r " +
            "on m.tableName = r.tableName " +
            "where r.itemId = ?1 and r.state != 2")
    public abstract List<MergeConfig> getFailMergeTableName(Integer itemId);

    public void insertDeptMergeBak(String tableName, String deptField, Integer itemId, Integer deptId)
            throws Exception
    {
        setNativeSql(true);

        TableInfo tableInfo = getSession().getTableInfo(tableName);
        PrimaryKeyConstraint primaryKey = tableInfo.getPrimaryKey();

        List<String> columns = primaryKey.getColumns();
        // A composite key drops any column named exactly DEPTID after trimming, so ID plus DEPTID
        // becomes ID, while A plus B stays two columns.
        if (columns.size() > 1)
            columns = columns.stream().filter(c -> !c.trim().equals("DEPTID")).collect(Collectors.toList());

        if (columns != null && columns.size() == 1)
        {
            String keyColumn = columns.get(0);

            // Inserts one backup row per matching record, with the table name and item ID as
            // literals and that record's key value.
            String sql = "insert into PFDEPTMERGEBAK(tableName, itemId, keyValue) " +
                    "select '" + tableName + "' as tableName, '" + itemId + "' as itemId, " +
                    keyColumn + " from " + tableName +
                    " where " + deptField + "=?1";

            executeSql(sql, deptId);
        }
        else
        {
            for (String column : columns)
            {
                Tools.log(tableName + "主键：" + column);
            }

            // Reached for zero or several remaining key columns, after each one is logged.
            throw new NoErrorException("多主键");
        }
    }
}
