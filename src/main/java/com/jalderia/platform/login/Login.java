/*
 * Persistent login record in PFLOGIN keyed by loginId. It holds who logged in, from which
 * department and ip, how and when, and the certificate id and name for certificate logins. It also
 * records when the login ended. Each new instance takes its id from Tools.getUUID at construction.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.commons.Tools;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 一次登录的记录，loginId作为登录凭据，可在会话丢失或在其他节点上恢复同一登录，退出后失效
 */
@Entity(table = "PFLOGIN", keys = "loginId")
public class Login
{
    /**
     * 登录id，创建时随机生成，不可猜测
     */
    @ColumnDescription(type = "varchar(32)")
    private String loginId;

    /**
     * User and department are stored as ids only, with no linked entities attached.
     */
    private Integer userId;

    private Integer deptId;

    /**
     * 登录方式，如password、cert、sso、wx、auto
     */
    @ColumnDescription(type = "varchar(50)")
    private String loginMethod;

    private Date loginTime;

    /**
     * 证书登录时的证书标识
     */
    @ColumnDescription(type = "varchar(250)")
    private String certId;

    /**
     * 证书登录时的证书名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String certName;

    @ColumnDescription(type = "varchar(50)")
    private String ip;

    /**
     * 退出时间，不为空时此登录已失效
     */
    private Date logoutTime;

    public Login()
    {
        // The id is assigned here, so callers never need to set one; setLoginId replaces it.
        loginId = Tools.getUUID();
    }

    public String getLoginId()
    {
        return loginId;
    }

    public void setLoginId(String loginId)
    {
        this.loginId = loginId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getLoginMethod()
    {
        return loginMethod;
    }

    public void setLoginMethod(String loginMethod)
    {
        this.loginMethod = loginMethod;
    }

    public Date getLoginTime()
    {
        return loginTime;
    }

    public void setLoginTime(Date loginTime)
    {
        this.loginTime = loginTime;
    }

    public String getCertId()
    {
        return certId;
    }

    public void setCertId(String certId)
    {
        this.certId = certId;
    }

    public String getCertName()
    {
        return certName;
    }

    public void setCertName(String certName)
    {
        this.certName = certName;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public Date getLogoutTime()
    {
        return logoutTime;
    }

    public void setLogoutTime(Date logoutTime)
    {
        this.logoutTime = logoutTime;
    }
}
