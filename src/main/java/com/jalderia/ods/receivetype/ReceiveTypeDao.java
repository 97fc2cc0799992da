/*
 * Declares the database queries for receive types and their serial logs. The abstract methods are
 * defined only by their annotated queries on top of GeneralDao. Finding the type that owns a
 * source unit is done in Java instead: it loads the department's types in orderId order and
 * returns the first whose containsSourceDept accepts the name.
 */
package com.jalderia.ods.receivetype;

import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 收文类别的数据库操作
 */
public abstract class ReceiveTypeDao extends GeneralDao
{
    /**
     * Loads one receive type by its primary key.
     */
    @LoadByKey
    public abstract ReceiveType getReceiveType(Integer receiveTypeId) throws Exception;

    /**
     * 部门的所有收文类别
     */
    @OQL("select t from ReceiveType t where deptId=:1 order by orderId")
    public abstract List<ReceiveType> getReceiveTypes(Integer deptId) throws Exception;

    /**
     * 部门某种用途的顶层收文类别
     */
    @OQL("select t from ReceiveType t where deptId=:1 and (parentReceiveTypeId is null or parentReceiveTypeId=0) " +
            "and type=:2 order by orderId")
    public abstract List<ReceiveType> getRootReceiveTypes(Integer deptId, Integer type) throws Exception;

    /**
     * 部门所有用途的顶层收文类别
     */
    @OQL("select t from ReceiveType t where deptId=:1 and (parentReceiveTypeId is null or parentReceiveTypeId=0) " +
            "order by orderId")
    public abstract List<ReceiveType> getRootReceiveTypes(Integer deptId) throws Exception;

    /**
     * 来文单位所属的收文类别，按排序取第一个来文单位中包含此单位的类别
     *
     * @param deptId     收文部门
     * @param sourceDept 来文单位名称
     * @return 收文类别，没有时返回null
     * @throws Exception 数据库操作异常
     */
    public ReceiveType getReceiveType(Integer deptId, String sourceDept) throws Exception
    {
        // A null unit name matches no type, so the database is not queried at all.
        if (sourceDept == null)
            return null;

        // The order decides ties: when several types list the same source unit, the one with the
        // lowest orderId wins.
        for (ReceiveType receiveType : getReceiveTypes(deptId))
        {
            if (receiveType.containsSourceDept(sourceDept))
                return receiveType;
        }

        return null;
    }

    /**
     * Finds an existing log row for a department, type and serial text;
     * ReceiveTypeService.useSerialValue uses it so that a serial is logged only once.
     */
    @OQL("select l from ReceiveSerialLog l where deptId=:1 and receiveTypeId=:2 and serial=:3 limit 1")
    public abstract ReceiveSerialLog getReceiveSerialLog(Integer deptId, Integer receiveTypeId, String serial)
            throws Exception;
}
