/*
 * Registers the single sign-on target named "local", which logs in through a Groovy HTTP flow
 * whose scripts sit under singleinput/local in the configuration directory.
 */
package com.jalderia.platform.singleinput;

import net.cyan.nest.Application;
import net.cyan.nest.annotation.Bean;

/**
 * 配置好的单点登入系统"local"（/singleinput/login?name=local）：用GroovyHttpFlow登录，流程文件在配置目录的
 * singleinput/local下。系统的地址取设置com.jalderia.platform.singleinput.LocalSingleInputLogin.url（系统属性或
 * cyan.properties），没有设置时为本机的http://localhost:8080，即登录到本系统
 */
@Bean(name = "local")
public class LocalSingleInputLogin extends GroovyHttpFlowSingleInputLogin
{
    public LocalSingleInputLogin()
    {
        // Setting key derived from the class name, so renaming or moving the class changes the key
        // that has to be configured.
        String key = LocalSingleInputLogin.class.getName() + ".url";
        // A system property wins; the settings file is consulted only as the default, and only
        // when settings have been loaded, which avoids a NullPointerException.
        String url = System.getProperty(key,
                Application.getSettings() == null ? null : Application.getSettings().getProperty(key));
        setServer(url == null || url.isEmpty() ? "http://localhost:8080" : url.replaceAll("/+$", ""));
        setPath("singleinput/local");
    }

    /**
     * 输入帐号的页面
     */
    public String getLoginPage(HttpSingleInputContext context) throws Exception
    {
        // Returns a page name, not a URL, so the login form is rendered by this system.
        return "singleinput_login";
    }
}
