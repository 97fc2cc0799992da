package com.jalderia.platform.wordnumber;

import java.util.Date;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 流水号的数据访问
 *
 */
public abstract class WordNumberDao extends GeneralDao
{
    public WordNumberDao()
    {
    }

    /**
     * 一个流水号，没有时返回null
     */
    @OQL("select s from Serial s where s.type = :1 and s.deptId = :2 and s.year = :3 and s.name = :4")
    public abstract Serial getSerial(String type, Integer deptId, Integer year, String name) throws Exception;

    /**
     * 流水号下一个要使用的值，还没有使用过时为1
     *
     * @param type   子系统
     * @param deptId 部门
     * @param year   年度
     * @param name   流水号名称
     * @return 下一个要使用的值
     * @throws Exception 数据库异常
     */
    public Integer getSerialValue(String type, Integer deptId, Integer year, String name) throws Exception
    {
        Serial serial = getSerial(type, deptId, year, name);
        // A missing serial, a null value and a value below 1 all start at 1.
        if (serial == null || serial.getSerialValue() == null || serial.getSerialValue() < 1)
            return 1;

        return serial.getSerialValue();
    }

    /**
     * 把流水号下一个要使用的值移到value，只向后移：比较和写入在一条语句中，同时登记的较小值不会把流水号移回去
     *
     * @return 改动的行数，没有这个流水号或它的值已不小于value时为0
     * @throws Exception 数据库异常
     */
    @OQLUpdate("update Serial s set s.serialValue=:5, s.userId=:6, s.remark=:7, s.updateTime=:8 where s.type=:1 " +
            "and s.deptId=:2 and s.year=:3 and s.name=:4 and (s.serialValue is null or s.serialValue<:5)")
    public abstract int moveSerialValue(String type, Integer deptId, Integer year, String name, Integer value,
                                        Integer userId, String remark, Date updateTime) throws Exception;

    /**
     * 设置流水号下一个要使用的值，没有这个流水号时创建
     *
     * @param type   子系统
     * @param deptId 部门
     * @param year   年度
     * @param name   流水号名称
     * @param value  下一个要使用的值
     * @param userId 修改的用户
     * @param remark 修改的说明
     * @throws Exception 数据库异常
     */
    public synchronized void setSerialValue(String type, Integer deptId, Integer year, String name, Integer value,
                                            Integer userId, String remark) throws Exception
    {
        // synchronized guards this check and write only within one WordNumberDao instance in one
        // process.
        Serial serial = getSerial(type, deptId, year, name);
        boolean isNew = serial == null;
        if (isNew)
        {
            serial = new Serial();
            serial.setType(type);
            serial.setDeptId(deptId);
            serial.setYear(year);
            serial.setName(name);
        }

        // Writes the value unconditionally, so unlike moveSerialValue it can move a serial back.
        serial.setSerialValue(value);
        serial.setUserId(userId);
        serial.setRemark(remark);
        serial.setUpdateTime(new Date());

        // New rows are added; existing ones are updated in place.
        if (isNew)
            add(serial);
        else
            update(serial);
    }
}
