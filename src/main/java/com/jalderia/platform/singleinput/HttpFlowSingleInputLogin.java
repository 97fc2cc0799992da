/*
 * Implements the login steps by running HttpFlow objects that subclasses return for init, login
 * and validity. The static call method binds the context's server and client to a flow, passes the
 * context and any parameters as args, and runs it. initLogin runs the init flow if there is one.
 * login turns the login flow's result into a string. isValid treats a missing validity flow as
 * valid and otherwise converts the flow's result to a boolean.
 */
package com.jalderia.platform.singleinput;

import java.util.Map;

import net.cyan.commons.httpclient.HttpFlow;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.StringUtils;

/**
 * <h3>使用HttpFlow登录的单点登录</h3>
 * 用HttpFlow来实现单点登录的所有功能
 */
public abstract class HttpFlowSingleInputLogin<C extends HttpSingleInputContext> extends HttpSingleInputLogin0<C>
{
    /**
     * 调用HttpFlow，返回其执行结果，httpFlow为空时返回空
     * @param httpFlow flow组件，需要按需重写
     * @param context 上下文，登陆后所保存的一些值信息
     * @param parameters 参数，需要与页面交互的值信息
     * @return 返回该flow组件的执行结果
     */
    public static Object call(HttpFlow httpFlow, HttpSingleInputContext context, Map<String, ?> parameters) throws Exception
    {
        // A null flow gives a null result, so login then returns StringUtils.toString(null).
        if (httpFlow != null)
        {
            httpFlow.setServer(context.getServer());
            httpFlow.setClient(context.getClient());

            // Parameters are put after "context", so a parameter named "context" replaces it.
            httpFlow.getArgs().put("context", context);

            if (parameters != null)
            {
                for (Map.Entry<String, ?> entry : parameters.entrySet())
                {
                    httpFlow.getArgs().put(entry.getKey(), entry.getValue());
                }
            }

            return httpFlow.call();
        }

        return null;
    }

    /**
     * 获取初始化登录的HttpFlow
     *
     */
    protected HttpFlow getInitFlow(C context) throws Exception
    {
        return null;
    }

    /**
     * 获取执行登录的HttpFlow
     */
    protected abstract HttpFlow getLoginFlow(C context) throws Exception;

    /**
     * 获取检查是否有效登录的HttpFlow
     */
    protected HttpFlow getValidFlow(C context) throws Exception
    {
        return null;
    }

    public void initLogin(C context) throws Exception
    {
        HttpFlow httpFlow = getInitFlow(context);
        if (httpFlow != null)
            call(httpFlow, context, null);
    }

    public String login(Map<String, String> parameters, C context) throws Exception
    {
        return StringUtils.toString(call(getLoginFlow(context), context, parameters));
    }

    public boolean isValid(C context) throws Exception
    {
        HttpFlow httpFlow = getValidFlow(context);
        // Short-circuits: with no validity flow the login counts as valid and nothing is called.
        return httpFlow == null || DataConvert.toBoolean(call(httpFlow, context, null));
    }
}
