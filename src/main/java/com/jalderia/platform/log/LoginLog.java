/*
 * Login and logout record stored in table PFLOGINLOG and keyed by logId. It extends UserLog with
 * the login action and the login method. fill first copies the common user data through UserLog
 * and then the login method from the same UserOnlineInfo. The signature getter names the HMAC
 * fields and turns on automatic verification.
 */
package com.jalderia.platform.log;

import com.jalderia.platform.login.LoginAction;
import com.jalderia.platform.login.UserOnlineInfo;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Hmac;

/**
 * 用户登录日志
 *
 */
@Entity(table = "PFLOGINLOG", keys ="logId")
public class LoginLog extends UserLog
{
    /**
     * 登录的动作，登录或退出
     */
    private LoginAction loginAction;

    /**
     * 登录方式
     */
    @ColumnDescription(type = "varchar(50)")
    private String loginMethod;

    public LoginAction getLoginAction()
    {
        return loginAction;
    }

    public void setLoginAction(LoginAction loginAction)
    {
        this.loginAction = loginAction;
    }

    public String getLoginMethod()
    {
        return loginMethod;
    }

    public void setLoginMethod(String loginMethod)
    {
        this.loginMethod = loginMethod;
    }

    /**
     * The method's display name is computed from loginMethod on each call and is not stored.
     */
    @NotSerialized
    public String getLoginMethodName()
    {
        return UserOnlineInfo.getLoginMethodName(loginMethod);
    }

    /**
     * The sign covers eight fields: the user, the department, the client ip and user agent, and
     * both login fields. autoVerify is set.
     */
    @Override
    @Hmac(fields = {"userId", "userName", "deptId", "deptName", "ip", "userAgent", "loginAction", "loginMethod"},
            autoVerify = true)
    public String getSign()
    {
        return super.getSign();
    }

    @Override
    public void fill(UserOnlineInfo userOnlineInfo)
    {
        super.fill(userOnlineInfo);
        // This must follow super.fill, so the login method is added on top of the fields UserLog
        // copies.
        setLoginMethod(userOnlineInfo.getLoginMethod());
    }

    public boolean equals(Object obj)
    {
        // Equality rests only on logId. A non-LoginLog is never equal, and logId must be non-null
        // unless obj is the same instance.
        return this == obj || obj instanceof LoginLog && logId.equals(((Log) obj).logId);
    }
}
