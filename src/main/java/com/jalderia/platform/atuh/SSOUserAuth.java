/*
 * Holds what a single sign-on login identifies, as plain strings, under the authorization name
 * sso. It implements AuthorizationObj directly rather than extending UserAuth, so its user id is a
 * String and not the Integer of UserAuth.
 */
package com.jalderia.platform.atuh;

/**
 * 单点登录的授权信息：用户和部门的标识（uuid或id）、证书和发起认证的服务器
 */
@Authorization("sso")
public class SSOUserAuth implements AuthorizationObj
{
    private String userId;

    private String deptId;

    private String certId;

    /**
     * 单点登录服务器的id、别名、主机或客户端id，为空时为本系统
     */
    private String server;

    public SSOUserAuth()
    {
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getDeptId()
    {
        return deptId;
    }

    public void setDeptId(String deptId)
    {
        this.deptId = deptId;
    }

    public String getCertId()
    {
        return certId;
    }

    public void setCertId(String certId)
    {
        this.certId = certId;
    }

    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }
}
