/*
 * Logs an internal user in from an OAuth authorization code and client id. OAuthLogin resolves the
 * user, and optionally a department, through SSOService. The user then goes through the shared
 * InUserAuthApi login, so state checks, department choice and the login record work as they do for
 * password login.
 */
package com.jalderia.webapi;

import com.jalderia.platform.annotation.NoLogin;
import com.jalderia.platform.login.OAuthLogin;
import com.jalderia.platform.login.SSOService;
import com.jalderia.platform.organ.Dept;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.ValidateType;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 ** 用户 OAuth 认证的基础实现
 *
 */
@Service
@Api
@NoLogin
public class OAuthInUserAuthApi
{
    @Inject
    private SSOService ssoService;

    private String code;

    private String client_id;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getClient_id()
    {
        return client_id;
    }

    public void setClient_id(String client_id)
    {
        this.client_id = client_id;
    }

    @Service(url = "/api/inuser_oauth_login", method = HttpMethod.post, validateType = ValidateType.all)
    public TokenData login() throws Exception
    {
        OAuthLogin oAuthLogin = new OAuthLogin();
        oAuthLogin.setCode(code);
        oAuthLogin.setClient_id(client_id);

        // A failed OAuth login returns null instead of throwing, so the response carries neither a
        // token nor an error code.
        if (!oAuthLogin.login(ssoService))
        {
            return null;
        }

        Dept dept = oAuthLogin.getDept();
        Integer deptId = null;
        // When OAuth yields no department, the shared login picks the user's default.
        if (dept != null)
            deptId = dept.getDeptId();

        return BaseInUserAuthApi.login(oAuthLogin.getUser(), deptId);
    }
}
