/*
 * The base class for clients calling the interface service. The url, user name, password and
 * authorization method come from configuration values, and the url defaults to a local address.
 * Before each call, the framework runs beforeCall, which replaces authorizationHeaders with the
 * headers built by the InterfaceClientAuthorization bean named in the configuration. Those headers
 * are then sent along with the userName header.
 */
package com.jalderia.in.client;

import com.jalderia.platform.annotation.ConfigValue;
import com.jalderia.platform.commons.Tools;

import java.util.HashMap;
import java.util.Map;

import net.cyan.nest.restful.BeforeCall;
import net.cyan.nest.restful.Header;

/**
 * 接口服务客户端的基类：服务地址、接口用户名、密码和授权方式（password或signature）取自配置，
 * 每次调用前按授权方式生成认证用的http头，与用户名一起发送
 */
@BeforeCall("beforeCall")
public abstract class InterfaceClientBase
{
    /**
     * 接口服务的地址，调用的路径加在它的后面
     */
    @ConfigValue(name = "INTERFACE_CLIENT_URL", defaultValue = "http://127.0.0.1:8080")
    private String url;

    /**
     * 接口用户名，以userName头发送
     */
    @Header(name = "userName")
    @ConfigValue(name = "INTERFACE_CLIENT_USERNAME", defaultValue = "")
    private String userName;

    /**
     * 接口用户的密码，只用于生成认证头
     */
    @ConfigValue(name = "INTERFACE_CLIENT_PASSWORD", defaultValue = "")
    private String password;

    /**
     * 授权方式，即InterfaceClientAuthorization的bean名称
     */
    @ConfigValue(name = "INTERFACE_CLIENT_AUTHORIZATION", defaultValue = "signature")
    private String authorization;

    /**
     * 本次调用的认证头，由beforeCall生成
     */
    @Header
    private Map<String, String> authorizationHeaders = new HashMap<String, String>();

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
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
     * Never sent itself; the client authorization reads it through the instance handed to it in
     * beforeCall.
     */
    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getAuthorization()
    {
        return authorization;
    }

    public void setAuthorization(String authorization)
    {
        this.authorization = authorization;
    }

    /**
     * This is the live map that will be sent as headers. Before the first beforeCall it is empty.
     */
    public Map<String, String> getAuthorizationHeaders()
    {
        return authorizationHeaders;
    }

    /**
     * 生成本次调用的认证头，签名方式每次调用都有新的时间戳和随机数
     */
    public void beforeCall() throws Exception
    {
        // The bean is looked up by the configured name, which is "signature" unless changed.
        InterfaceClientAuthorization clientAuthorization =
                Tools.getBean(InterfaceClientAuthorization.class, authorization);
        // A configured name with no matching bean fails here, and the message includes that name.
        if (clientAuthorization == null)
            throw new IllegalStateException("no interface client authorization named " + authorization);

        // Each call gets a fresh copy of the returned headers, which replaces the previous call's
        // map, so no header is carried over from an earlier call.
        authorizationHeaders = new HashMap<String, String>(clientAuthorization.getAuthorizationHeaders(this));
    }
}
