/*
 * Base state for one external login, stored in the request session under "SingleInput_" plus its
 * name. getContext returns a stored context only when the user currently online matches its
 * userId, and otherwise removes the stored entry. updateContext writes this context back under its
 * own name through the current RequestContext.
 */
package com.jalderia.platform.singleinput;

import com.jalderia.platform.login.UserOnlineInfo;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.RequestSession;

/**
 * 单点登录的上下文，默认存储的是名称、登录的用户id和是否已登录
 */
public abstract class SingleInputContext implements Serializable
{
    private static final long serialVersionUID = -4469706628094469267L;

    private String name;

    private Integer userId;

    /**
     * 是否已登录
     */
    private boolean logined;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public boolean isLogined()
    {
        return logined;
    }

    public void setLogined(boolean logined)
    {
        this.logined = logined;
    }

    public void updateContext()
    {
        // The session key is built from name, so name must be set before this call.
        setContext(name, this);
    }

    public static SingleInputContext getContext(String name) throws Exception
    {
        // Uses the request bound to the current thread's RequestContext.
        return getContext(name, RequestContext.getContext().getRequest());
    }

    public static SingleInputContext getContext(String name, HttpServletRequest request) throws Exception
    {
        RequestSession session = RequestSession.getSession(request);
        if (session == null)
            return null;

        String sessionName = "SingleInput_" + name;

        SingleInputContext context = (SingleInputContext) session.get(sessionName);

        if (context != null)
        {
            UserOnlineInfo userOnlineInfo = UserOnlineInfo.getUserOnlineInfo(request);
            // A missing online user or a different user id drops the stored context, so a context
            // never passes to another user.
            if (userOnlineInfo != null && userOnlineInfo.getUserId().equals(context.getUserId()))
            {
                return context;
            } else
            {
                //删除不是本用户登录的Context
                session.remove(sessionName);
            }
        }

        return null;
    }

    static void setContext(String name, SingleInputContext context)
    {
        RequestContext requestContext = RequestContext.getContext();

        // The key prefix must match the one getContext reads.
        requestContext.setRequestSessionValue("SingleInput_" + name, context);
    }
}
