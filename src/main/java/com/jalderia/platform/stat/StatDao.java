/*
 * Declares lookups for departments and the stat model (types, tables, items, reports) as bodiless
 * abstract methods whose queries come from annotations: LoadByKey by primary key, GetByField by
 * the named fields, OQL by an explicit query.
 */
package com.jalderia.platform.stat;

import com.jalderia.platform.organ.Dept;

import java.util.List;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 数据模型相关的dao
 */
public abstract class StatDao extends GeneralDao
{
    @LoadByKey
    public abstract Dept getDept(Integer deptId) throws Exception;

    @GetByField("divisionCode")
    public abstract Dept getDeptByDivisionCode(String divisionCode) throws Exception;

    @GetByField("deptCode")
    public abstract Dept getDeptByCode(String code) throws Exception;

    @LoadByKey
    public abstract StatType getStatType(Integer typeId) throws Exception;

    @GetByField("typeCode")
    public abstract StatType getStatTypeByCode(String code) throws Exception;

    @LoadByKey
    public abstract StatTable getStatTable(Integer tableId) throws Exception;

    /**
     * Field names pair with the parameters in order, so a table code is looked up within one stat
     * type.
     */
    @GetByField({"typeId", "tableCode"})
    public abstract StatTable getStatTableByCode(Integer typeId, String code) throws Exception;

    @LoadByKey
    public abstract StatItem getStatItem(Integer itemId) throws Exception;

    @GetByField({"tableId", "itemCode"})
    public abstract StatItem getStatItemByCode(Integer tableId, String code) throws Exception;

    @LoadByKey
    public abstract StatReport getReport(Integer reportId) throws Exception;

    /**
     * :1 binds typeId, and the tables come back sorted by orderId.
     */
    @OQL("select t from StatTable t where typeId=:1 order by t.orderId")
    public abstract List<StatTable> getStatTables(Integer typeId) throws Exception;
}
