/*
 * Stores another system that takes part in single sign-on with this one, as a row of table
 * PFSSOSERVER keyed by serverId. SSOLogin.findServer can find a row by serverId, aliasName, host
 * or clientId, in that order. OAuthLogin compares clientId with the client_id a client sends, and
 * skips that check when clientId is empty. The other columns hold the client's secret, its default
 * entry path and its login URL.
 */
package com.jalderia.platform.login;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 单点登录的客户端，即与本系统互相单点登录的其他系统
 */
@Entity(table = "PFSSOSERVER", keys = "serverId")
public class SSOServer
{
    /**
     * Generated by the persistence layer with length 9; a purely numeric client number is looked
     * up against this key first.
     */
    @Generatable(length = 9)
    private Integer serverId;

    /**
     * 客户端的地址，如ip和端口
     */
    @ColumnDescription(type = "varchar(250)")
    private String host;

    /**
     * 客户端的别名
     */
    @ColumnDescription(type = "varchar(50)")
    private String aliasName;

    /**
     * OAuth方式的客户端id，为空时使用鉴权码方式
     */
    @ColumnDescription(type = "varchar(100)")
    private String clientId;

    /**
     * OAuth方式的客户端密钥
     */
    @ColumnDescription(type = "varchar(250)")
    private String clientSecret;

    /**
     * 从客户端登录进来后缺省进入的功能地址
     */
    @ColumnDescription(type = "varchar(500)")
    private String path;

    /**
     * 登录到客户端的地址，可包含{uid}、{uuid}、{certId}等变量，为空时使用客户端的/sso/login
     */
    @ColumnDescription(type = "varchar(500)")
    private String ssoUrl;

    public Integer getServerId()
    {
        return serverId;
    }

    public void setServerId(Integer serverId)
    {
        this.serverId = serverId;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getAliasName()
    {
        return aliasName;
    }

    public void setAliasName(String aliasName)
    {
        this.aliasName = aliasName;
    }

    public String getClientId()
    {
        return clientId;
    }

    public void setClientId(String clientId)
    {
        this.clientId = clientId;
    }

    public String getClientSecret()
    {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret)
    {
        this.clientSecret = clientSecret;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getSsoUrl()
    {
        return ssoUrl;
    }

    public void setSsoUrl(String ssoUrl)
    {
        this.ssoUrl = ssoUrl;
    }
}
