/*
 * Holds the user and department ids taken from an SSO token together with the access and refresh
 * tokens handed back to an OAuth client. The ids are fixed by the constructor and the tokens are
 * set afterwards. expires_in stays at 7200 seconds because it has no setter. The snake_case names
 * match the standard OAuth token response fields.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.atuh.SSOUserAuth;

/**
 * OAuth方式单点登录时返回给客户端的用户和令牌信息
 */
public class OAuthUser
{
    /**
     * 用户编号
     */
    private String userId;

    /**
     * 部门编号
     */
    private String deptId;

    private String access_token;

    private String refresh_token;

    /**
     * access_token的有效期，单位为秒
     */
    private int expires_in = 7200;

    public OAuthUser(SSOUserAuth userAuth)
    {
        userId = userAuth.getUserId();
        deptId = userAuth.getDeptId();
    }

    public String getUserId()
    {
        return userId;
    }

    public String getDeptId()
    {
        return deptId;
    }

    public String getAccess_token()
    {
        return access_token;
    }

    public void setAccess_token(String access_token)
    {
        this.access_token = access_token;
    }

    public String getRefresh_token()
    {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token)
    {
        this.refresh_token = refresh_token;
    }

    public int getExpires_in()
    {
        return expires_in;
    }
}
