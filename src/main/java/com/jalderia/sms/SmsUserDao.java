/*
 * Declares abstract lookups whose queries come from their annotations: an account by login name,
 * an account by department, and a Dept loaded by key.
 */
package com.jalderia.sms;

import com.jalderia.platform.organ.Dept;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 短信网关帐号的dao
 */
public abstract class SmsUserDao extends GeneralDao
{
    @GetByField("loginName")
    public abstract SmsUser getUserByLoginName(String loginName) throws Exception;

    /**
     * 分派给部门的帐号，有多个时取id最小的一个
     */
    @OQL("select u from SmsUser u where deptId=:1 order by userId limit 1")
    public abstract SmsUser getUserByDeptId(Integer deptId) throws Exception;

    /**
     * Loads a Dept by its key, so a caller can go from an account's deptId to the department
     * itself.
     */
    @LoadByKey
    public abstract Dept getDept(Integer deptId) throws Exception;
}
