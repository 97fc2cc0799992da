/*
 * Checks an OAuth code through the SSO service and resolves the user and department it names.
 * Callers set code and client_id, call login, and read getUser and getDept only after it returns
 * true; on any false result both stay as they were. The client is looked up with the same
 * findServer that SSOLogin uses.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.atuh.SSOUserAuth;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import net.cyan.commons.util.StringUtils;

/**
 * 使用OAuth的code登录：code由本系统签发，验证后取得其中的用户和部门，签发时指定了客户端的，
 * 须由该客户端使用
 */
public class OAuthLogin
{
    private String code;

    private String client_id;

    private User user;

    private Dept dept;

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setClient_id(String client_id)
    {
        this.client_id = client_id;
    }

    public User getUser()
    {
        return user;
    }

    public Dept getDept()
    {
        return dept;
    }

    /**
     * 验证code
     *
     * @param ssoService 单点登录服务
     * @return 验证通过返回true，此时可取得用户和部门，否则返回false
     * @throws Exception 系统错误
     */
    public boolean login(SSOService ssoService) throws Exception
    {
        if (StringUtils.isEmpty(code))
            return false;

        SSOUserAuth userAuth = ssoService.parseToken(code);
        if (userAuth == null || StringUtils.isEmpty(userAuth.getUserId()))
            return false;

        SSOServer ssoServer = SSOLogin.findServer(ssoService.getDao(), userAuth.getServer());
        // A token that names a server must resolve to a registered client, and if that client has
        // a client id the caller's client_id must equal it. A token with no server skips both
        // checks and leaves ssoServer null.
        if (!StringUtils.isEmpty(userAuth.getServer()))
        {
            if (ssoServer == null)
                return false;

            if (!StringUtils.isEmpty(ssoServer.getClientId()) && !ssoServer.getClientId().equals(client_id))
                return false;
        }

        User user = ssoService.getUser(userAuth.getUserId(), null, ssoServer);
        if (user == null)
            return false;

        this.user = user;
        dept = ssoService.getDept(userAuth.getDeptId(), user, ssoServer);

        return true;
    }
}
