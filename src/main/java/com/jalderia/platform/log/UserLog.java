/*
 * Base for logs caused by a user action. It holds the operator's user and department as ids plus
 * copied names, the client ip and user agent, an indexed log time and a signature string. User and
 * dept are loaded through the USERID and DEPTID columns and marked NotSerialized, while the name
 * columns keep a readable copy. fill copies these values from the online user and, when called
 * inside a request, adds browser details.
 */
package com.jalderia.platform.log;

import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 用户操作产生的日志：操作的用户、部门、ip、浏览器和时间，以及防篡改的签名
 *
 */
public abstract class UserLog extends Log
{
    @Index
    private Integer userId;

    /**
     * Loaded through the USERID column, which is the same value as userId.
     */
    @NotSerialized
    @ToOne("USERID")
    private User user;

    @ColumnDescription(type = "varchar(50)")
    private String userName;

    private Integer deptId;

    @NotSerialized
    @ToOne("DEPTID")
    private Dept dept;

    @ColumnDescription(type = "varchar(250)")
    private String deptName;

    @ColumnDescription(type = "varchar(50)")
    private String ip;

    @ColumnDescription(type = "varchar(500)")
    private String userAgent;

    /**
     * Indexed so that time-range filters such as those in UserLogQuery can use it; LogDao fills it
     * with the current time when it is empty.
     */
    @Index
    private Date logTime;

    /**
     * 日志内容的签名
     */
    @ColumnDescription(type = "varchar(250)")
    private String sign;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Dept getDept()
    {
        return dept;
    }

    public void setDept(Dept dept)
    {
        this.dept = dept;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    public void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }

    public Date getLogTime()
    {
        return logTime;
    }

    public void setLogTime(Date logTime)
    {
        this.logTime = logTime;
    }

    public String getSign()
    {
        return sign;
    }

    public void setSign(String sign)
    {
        this.sign = sign;
    }

    /**
     * 用在线用户信息填写操作者：用户、部门、ip，在请求中时还有浏览器信息
     *
     * @param userOnlineInfo 在线用户信息
     */
    public void fill(UserOnlineInfo userOnlineInfo)
    {
        // Ids and ip are copied first so they are recorded even if the name lookups below fail.
        setUserId(userOnlineInfo.getUserId());
        setDeptId(userOnlineInfo.getDeptId());
        setIp(userOnlineInfo.getIp());

        try
        {
            // The name getters may throw when the user or department no longer exists; the catch
            // keeps the ids already set and leaves the names as they were.
            setUserName(userOnlineInfo.getUserName());
            setDeptName(userOnlineInfo.getDeptName());
        }
        catch (Exception ex)
        {
            //用户或部门已不存在时只记录id
        }

        // Outside a request there is no context, so only the online info is used.
        RequestContext context = RequestContext.getContext();
        if (context != null)
        {
            HttpServletRequest request = context.getRequest();
            if (request != null)
            {
                // The request address is only a fallback. An ip from the online info wins, and
                // when that ip is null the value of context.getRemoteAddr() is used.
                if (ip == null)
                    setIp(context.getRemoteAddr());
                // Read on every call inside a request, replacing any earlier value; it is null
                // when the header is absent.
                setUserAgent(request.getHeader("user-agent"));
            }
        }
    }
}
