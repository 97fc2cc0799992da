/*
 * Bridges Groovy closures to the HttpFlow steps. Subclasses supply a closure for init, login and
 * valid, and each getXxxFlow method wraps it in a new GroovyHttpFlow, or returns null when no
 * closure is given. Init and valid default to null, so by default the init step is skipped and the
 * login counts as valid. Login must always be provided.
 */
package com.jalderia.platform.singleinput;

import groovy.lang.Closure;

import net.cyan.commons.httpclient.HttpFlow;
import net.cyan.groovy.http.GroovyHttpFlow;

/**
 * <h3>使用GroovyHttpFlow形式登录的单点登录</h3>
 * 可以重载方法<code>getInit(context)</code><code>getValid(context)</code><code>getLogin(context)</code>
 * 用于返回三个操作的HttpFlow脚本, 即
 * 初始化操作、登录检测、登录操作，其中登录操作是必须的
 */
public abstract class GroovyHttpFlowSingleInputLogin0 extends HttpFlowSingleInputLogin<HttpSingleInputContext>
{
    /**
     * 获取初始化登录的GroovyHttpFlow闭包
     *
     */
    protected Closure getInit(HttpSingleInputContext context) throws Exception
    {
        // Null makes getInitFlow return null, so initLogin runs nothing.
        return null;
    }

    /**
     * 获取执行登录的GroovyHttpFlow闭包
     *
     */
    protected abstract Closure getLogin(HttpSingleInputContext context) throws Exception;

    /**
     * 获取检查是否有效登录的GroovyHttpFlow闭包
     *
     */
    protected Closure getValid(HttpSingleInputContext context) throws Exception
    {
        // Null makes getValidFlow return null, and isValid then reports the login as valid.
        return null;
    }

    protected HttpFlow getInitFlow(HttpSingleInputContext context) throws Exception
    {
        Closure init = getInit(context);
        // A new GroovyHttpFlow is built on each call, so args placed by an earlier call are not
        // carried over.
        if (init != null)
            return new GroovyHttpFlow(init, false);
        else
            return null;
    }

    protected HttpFlow getLoginFlow(HttpSingleInputContext context) throws Exception
    {
        Closure login = getLogin(context);
        if (login != null)
            return new GroovyHttpFlow(login, false);
        else
            return null;
    }

    protected HttpFlow getValidFlow(HttpSingleInputContext context) throws Exception
    {
        Closure valid = getValid(context);
        if (valid != null)
            return new GroovyHttpFlow(valid, false);
        else
            return null;
    }
}
