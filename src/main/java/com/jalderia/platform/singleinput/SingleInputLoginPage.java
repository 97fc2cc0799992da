/*
 * Web service behind the single sign-on login pages, working for one named login target whose
 * SingleInputLogin bean is looked up by that name. showLoginPage creates a context for the online
 * user, has the bean prepare it, and stores it under the name through
 * SingleInputContext.setContext. The later login POST and captcha requests fetch that stored
 * context by name, so showLoginPage must run first. A successful login marks the context logined,
 * and isLogined rechecks it with the bean. resources forwards resource paths to the server of an
 * HttpSingleInputLogin0 bean.
 */
package com.jalderia.platform.singleinput;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.HashMap;
import java.util.Map;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Proxy;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 单点登入界面的逻辑类，对应于login和logined两个界面
 *
 */
@Service
public class SingleInputLoginPage
{
    private String name;

    private SingleInputLogin login;

    private SingleInputContext context;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @NotSerialized
    public boolean isRequireCaptcha() throws Exception
    {
        SingleInputLogin login = getLogin();

        // Reads the instance field, not the stored context, so this stays false in any instance
        // where showLoginPage has not run.
        return login != null && context != null && login.isRequireCaptcha(context);
    }

    /**
     * 某个单点登录是否已经登录了
     * @param name 单点登入名称
     * @return 如果已经登录了返回true
     * @throws Exception 登录过程中的异常
     */
    @Service(url = "/singleinput/logined")
    public boolean isLogined(String name) throws Exception
    {
        SingleInputContext context = SingleInputContext.getContext(name);

        if (context != null && context.isLogined())
        {
            SingleInputLogin login = getLogin();

            // When the bean rejects the context, the flag is cleared so later calls skip the bean
            // check and return false.
            if (login.isValid(context))
                return true;
            else
                context.setLogined(false);
        }

        return false;
    }

    @NotSerialized
    public SingleInputLogin getLogin() throws Exception
    {
        // The bean is cached per page instance; with an empty name it stays null.
        if (login == null)
        {
            if (!StringUtils.isEmpty(name))
                login = Tools.getBean(SingleInputLogin.class, name);
        }

        return login;
    }

    @NotSerialized
    public SingleInputContext getContext()
    {
        return context;
    }

    @Service(url = "/singleinput/login")
    public String showLoginPage() throws Exception
    {
        // With no injected online user info there is no user id for the context, so no page is
        // shown.
        if (userOnlineInfo == null)
            return null;

        SingleInputLogin login = getLogin();
        // The new context is also kept in the instance field, which isRequireCaptcha and
        // getContext read.
        context = login.initContext();

        context.setName(name);
        context.setUserId(userOnlineInfo.getUserId());


        login.initLogin(context);

        // Registered under the name because the POST and captcha calls are separate requests that
        // find the context only this way.
        SingleInputContext.setContext(name, context);
        
        String loginPage = login.getLoginPage(context);
        // When the bean names no page of its own, the default "login" view is used.
        if (StringUtils.isEmpty(loginPage))
            loginPage = "login";

        return loginPage;
    }

    @Service(url = "/singleinput/login", method = HttpMethod.post)
    @ObjectResult
    public String login() throws Exception
    {
        SingleInputLogin login = getLogin();
        SingleInputContext context = SingleInputContext.getContext(name);
        // No stored context means the login page was never opened under this name.
        if (context == null)
            return "登录页面已失效，请重新打开登录页面";

        Map<String, String[]> parameterMap = RequestContext.getContext().getRequest().getParameterMap();
        Map<String, String> parameters = new HashMap<String, String>();
        if (parameterMap != null)
        {
            for (Map.Entry<String, String[]> entry : parameterMap.entrySet())
            {
                String[] value = entry.getValue();
                if (value != null)
                    parameters.put(entry.getKey(), value[0]);
            }
        }

        String ret = login.login(parameters, context);

        // An empty result means success; any other text is a message returned to the client, and
        // the flag stays unchanged.
        if (StringUtils.isEmpty(ret))
            context.setLogined(true);

        // Stored again so the updated logined flag is what later isLogined calls read.
        SingleInputContext.setContext(name, context);

        return ret;
    }

    @Service(url = "/singleinput/captcha")
    public byte[] captcha() throws Exception
    {
        SingleInputLogin login = getLogin();

        if (login != null)
        {
            SingleInputContext context = SingleInputContext.getContext(name);
            if (context != null)
                return login.getCaptcha(context);
        }

        return null;
    }

    @NotSerialized
    public String getSystemName() throws Exception
    {
        // The display name is the message for this prefix followed by the login name.
        return Tools.getMessage("com.jalderia.platform.singleinput.SingleInputLogin."+name);
    }

    @Proxy
    @Service(url = "/singleinput/{name}/resources/{ext}/[path]")
    public String resources(String path, String ext) throws Exception
    {
        // The {ext} segment was split off the path, so it is joined back; path "css/main" and ext
        // "css" give "css/main.css", proxied to server + "/css/main.css". Other bean types return
        // null.
        path = path+"."+ext;

        SingleInputLogin login = getLogin();

        if (login instanceof HttpSingleInputLogin0)
        {
            String server = ((HttpSingleInputLogin0) login).getServer();
            return server+"/"+path;
        }
        else
        {
            return null;
        }
    }
}
