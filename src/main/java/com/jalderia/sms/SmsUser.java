/*
 * Stores a gateway account as a SMSUSER row keyed by userId, pairing its login name and password
 * with the department it serves through deptId. deptId is indexed but not unique, so one
 * department can hold several accounts, and SmsUserDao.getUserByDeptId then takes the one with the
 * lowest userId.
 */
package com.jalderia.sms;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * 短信网关的帐号，分派给一个部门，部门及其下级部门发出的短信使用这个帐号
 */
@Entity(table = "SMSUSER", keys = "userId")
public class SmsUser
{
    @Generatable(length = 9)
    private Integer userId;

    /**
     * 帐号
     */
    @ColumnDescription(type = "varchar(50)")
    private String loginName;

    @NotSerialized
    @ColumnDescription(type = "varchar(250)")
    private String password;

    /**
     * 分派到的部门
     */
    @Index
    private Integer deptId;

    public SmsUser()
    {
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    @NotSerialized
    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }
}
