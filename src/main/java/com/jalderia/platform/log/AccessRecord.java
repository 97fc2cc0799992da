/*
 * Plain data holder for one request: the address, time and method of the call, and client details
 * such as ip, operating system, browser and user agent. It also carries the raw cookie text, the
 * serving node, the request parameters and the identity of the user. It has no behavior and no
 * persistence markers; every field starts null and is filled through setters.
 */
package com.jalderia.platform.log;

import java.util.Date;
import java.util.Map;

/**
 * 一次访问的记录：地址、时间、方法、客户端信息、参数和访问的用户，以json写入访问日志文件
 *
 */
public class AccessRecord
{
    /**
     * Text identifier of the record; nothing in this class assigns it.
     */
    private String id;

    private String uri;

    private Date accessTime;

    private String method;

    private String ip;

    private String os;

    private String navigator;

    private String userAgent;

    /**
     * Cookies are kept as one string rather than as separate name and value pairs.
     */
    private String cookies;

    private String server;

    /**
     * Parameters keyed by name with values typed as Object, so any value shape can be stored
     * without conversion.
     */
    private Map<String, Object> parameters;

    /**
     * User, department and login fields are wrappers and remain null unless a setter is called, so
     * a record can describe a request with no user.
     */
    private Integer userId;

    private Integer deptId;

    private String loginId;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getUri()
    {
        return uri;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    public Date getAccessTime()
    {
        return accessTime;
    }

    public void setAccessTime(Date accessTime)
    {
        this.accessTime = accessTime;
    }

    public String getMethod()
    {
        return method;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public String getOs()
    {
        return os;
    }

    public void setOs(String os)
    {
        this.os = os;
    }

    public String getNavigator()
    {
        return navigator;
    }

    public void setNavigator(String navigator)
    {
        this.navigator = navigator;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    public void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }

    public String getCookies()
    {
        return cookies;
    }

    public void setCookies(String cookies)
    {
        this.cookies = cookies;
    }

    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }

    public Map<String, Object> getParameters()
    {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters)
    {
        this.parameters = parameters;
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

    public String getLoginId()
    {
        return loginId;
    }

    public void setLoginId(String loginId)
    {
        this.loginId = loginId;
    }
}
