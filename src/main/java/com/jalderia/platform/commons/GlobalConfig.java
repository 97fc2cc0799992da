/*
 * Exposes the login-captcha switch read from system configuration.
 */
package com.jalderia.platform.commons;

import com.jalderia.platform.annotation.ConfigValue;

/**
 * 全局配置，值从系统配置参数中读取
 */
public class GlobalConfig
{
    /**
     * 登录时是否要求验证码
     */
    @ConfigValue(name = "LOGIN_CAPTCHA", defaultValue = "false")
    private Boolean loginCaptcha;

    public GlobalConfig()
    {
    }

    public boolean isLoginCaptcha()
    {
        // An unset value reads as false, so callers get a primitive boolean without null checks.
        return loginCaptcha != null && loginCaptcha;
    }

    public void setLoginCaptcha(Boolean loginCaptcha)
    {
        this.loginCaptcha = loginCaptcha;
    }
}
