/*
 * Logs an internal user in through single sign-on. The request fields go to SSOLogin, which checks
 * them against the given server through SSOService and yields the user and optionally a
 * department. The user then goes through the shared InUserAuthApi login, which checks state and
 * department and issues the token.
 */
package com.jalderia.webapi;

import com.jalderia.platform.annotation.NoLogin;
import com.jalderia.platform.login.SSOLogin;
import com.jalderia.platform.login.SSOService;
import com.jalderia.platform.organ.Dept;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.ValidateType;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 ** 用户 SSO 认证的基础实现
 *
 */
@Service
@Api
@NoLogin
public class SSOInUserAuthApi
{
    @Inject
    private SSOService ssoService;

    private String userId;

    /**
     * Passed unchanged to SSOLogin; the department used for the token comes from SSOLogin.getDept,
     * not from this string.
     */
    private String deptId;

    private String phone;

    private String checkNumber;

    private String server;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getDeptId()
    {
        return deptId;
    }

    public void setDeptId(String deptId)
    {
        this.deptId = deptId;
    }

    public String getCheckNumber()
    {
        return checkNumber;
    }

    public void setCheckNumber(String checkNumber)
    {
        this.checkNumber = checkNumber;
    }

    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }

    @Service(url = "/api/inuser_sso_login", method = HttpMethod.post, validateType = ValidateType.all)
    public TokenData login() throws Exception
    {
        // The phone number serves as the user id when none is given, so a caller may identify by
        // phone alone.
        if (StringUtils.isEmpty(userId))
            userId = phone;

        SSOLogin ssoLogin = new SSOLogin();
        ssoLogin.setServer(server);
        ssoLogin.setUserId(userId);
        ssoLogin.setDeptId(this.deptId);
        ssoLogin.setCheckNumber(checkNumber);

        // A rejected SSO login returns null, so the response has neither a token nor an error
        // code.
        if (!ssoLogin.login(ssoService))
            return null;

        Dept dept = ssoLogin.getDept();
        // This local deptId shadows the string field, which has already been handed over through
        // this.deptId.
        Integer deptId = null;
        if (dept != null)
            deptId = dept.getDeptId();

        return BaseInUserAuthApi.login(ssoLogin.getUser(), deptId);
    }
}
