/*
 * Contract for logging in to an external web system over HTTP. It covers creating a context, an
 * optional login page and init step, checking for a captcha and fetching it, submitting the login
 * parameters, and later checking whether the login is still valid.
 */
package com.jalderia.platform.singleinput;

import java.util.Map;

/**
 * 单点登录
 * <p>
 * 可能存在一些web系统，没有开放接口但是支持单点功能
 * 使用http协议模拟登录过程，这个接口可以规范登录的过程
 * <p>
 */
public interface SingleInputLogin<C extends SingleInputContext>
{
    public C initContext() throws Exception;

    public String getLoginPage(C context) throws Exception;

    public void initLogin(C context) throws Exception;

    public boolean isRequireCaptcha(C context) throws Exception;

    public byte[] getCaptcha(C context) throws Exception;

    public String login(Map<String, String> parameters, C context) throws Exception;

    public boolean isValid(C context) throws Exception;
}
