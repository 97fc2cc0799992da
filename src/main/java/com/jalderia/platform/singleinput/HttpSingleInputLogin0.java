/*
 * Base class for HTTP external logins. The constructor resolves the concrete context type C from
 * the subclass's generic declaration, and initContext instantiates it and copies the configured
 * server into it. A captcha is required exactly when getCaptcha() returns a non-empty URL, and its
 * image is fetched through the context, so it uses that context's server prefix and client. The
 * login page, the init step and the validity check default to none, no action and always valid.
 */
package com.jalderia.platform.singleinput;

import com.jalderia.platform.commons.Tools;

import net.cyan.commons.httpclient.HttpResponse;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.StringUtils;

/**
 * 登录方式为Http的基类
 * 这里使用带泛型的继承
 *
 */
public abstract class HttpSingleInputLogin0<C extends HttpSingleInputContext> implements SingleInputLogin<C>
{
    private String server;

    /**
     * 这里通过泛形的关系可以获取此单点登录的上下文类型
     */
    private Class<C> contentType;

    public HttpSingleInputLogin0()
    {
        try
        {
            // Resolves the type argument bound to C of SingleInputLogin as seen from the runtime
            // subclass.
            contentType = BeanUtils.toClass(
                    BeanUtils.getRealType(SingleInputLogin.class, "C", this.getClass()));
        } catch (Exception ex)
        {
            // A failure is handed to Tools.wrapException, and contentType stays null.
            Tools.wrapException(ex);
        }
    }

    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }

    protected C createContext() throws Exception
    {
        // Class.newInstance needs an accessible no-argument constructor; subclasses can override
        // createContext instead.
        return contentType.newInstance();
    }

    public C initContext() throws Exception
    {
        C context = createContext();
        // The server is copied when the context is created, so a later setServer call does not
        // change contexts that already exist.
        context.setServer(this.server);
        return context;
    }

    /**
     * 获取验证码图片的URL
     *
     * @return 验证码图片的URL
     */
    protected abstract String getCaptcha();

    /**
     * 返回是否需要验证码，配置了验证码图片的URL即需要验证码
     *
     * @param context 信息上下文
     * @return 是否需要验证码，true需要，false反之
     */

    public boolean isRequireCaptcha(C context) throws Exception
    {
        return StringUtils.isNotEmpty(getCaptcha());
    }

    /**
     * 返回验证码的图片
     */
    public byte[] getCaptcha(C context) throws Exception
    {
        // A relative captcha URL is prefixed with the context's server before the request is sent.
        HttpResponse response = context.get(getCaptcha(), null);
        return IOUtils.streamToBytes(response.getInputStream());
    }

    /**
     * 获取登录页面的URL地址，默认没有登录页面，
     * 子类可根据实际情况重载此方法
     *
     * @return 登录页面的URL地址, 空指针表示没有登录页面
     * @throws Exception 可能产生的各种异常
     */
    public String getLoginPage(C context) throws Exception
    {
        return null;
    }

    /**
     * 初始化登录，即从登录页面获取一些初始化数据,默认实现为什么都没有操作
     *
     * @param context 登录信息的上下文
     * @throws Exception 可能产生的各种异常
     */
    public void initLogin(C context) throws Exception
    {
    }


    /**
     * 返回是否是有效的单点登录
     *
     * @param context 信息上下文
     * @return 登录是否有效，true有效，false无效等需要重新登录
     * @throws Exception 可能产生各种异常
     */

    public boolean isValid(C context) throws Exception
    {
        return true;
    }
}
