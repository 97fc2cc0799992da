/*
 * Persists one calling system's account in INUSER. The row is keyed by userId, while requests
 * identify the account by loginName. The class only stores values; the password, ips, department
 * and valid flag take effect only through code that reads them.
 */
package com.jalderia.in;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 接口用户，调用接口的系统以loginName（请求头userName）标识自己，用密码或签名验证，
 * 只能调用被授予的接口功能
 */
@Entity(table = "INUSER", keys = "userId")
public class InterfaceUser
{
    /**
     * Key marked Generatable with length 9 and kept apart from loginName, which is what
     * InterfaceLog stores as userId.
     */
    @Generatable(length = 9)
    private Integer userId;

    /**
     * 登录名，即请求中的userName
     */
    @ColumnDescription(type = "varchar(50)")
    private String loginName;

    /**
     * 用户名称（调用方系统的名称）
     */
    @ColumnDescription(type = "varchar(250)")
    private String userName;

    /**
     * 密码，密码验证时直接比较，签名验证时参与签名
     */
    @NotSerialized
    @ColumnDescription(type = "varchar(250)")
    private String password;

    /**
     * 接口用户所属的部门，数据范围相对于这个部门计算，分布式部署时请求转发到部门所在的节点
     */
    private Integer deptId;

    /**
     * 允许调用的ip，用逗号、分号或空白分隔，为空时不限制
     */
    @ColumnDescription(type = "varchar(1000)")
    private String ips;

    /**
     * 是否有效，null视为有效
     */
    private Boolean valid;

    public InterfaceUser()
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

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * Returns the password as stored; no hashing happens here.
     */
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

    /**
     * Kept as one string; this class neither splits nor checks it.
     */
    public String getIps()
    {
        return ips;
    }

    public void setIps(String ips)
    {
        this.ips = ips;
    }

    /**
     * Follows the same rule as InterfaceFunction.valid: only false disables the user, so checks
     * must not require true.
     */
    public Boolean getValid()
    {
        return valid;
    }

    public void setValid(Boolean valid)
    {
        this.valid = valid;
    }
}
