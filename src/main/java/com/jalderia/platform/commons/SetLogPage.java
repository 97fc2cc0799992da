/*
 * Exposes an endpoint that turns on client logging for the caller's session.
 */
package com.jalderia.platform.commons;

import com.jalderia.platform.annotation.NoLogin;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.PlainText;
import net.cyan.arachne.annotation.Service;

/**
 * 用于打开客户端日志的Page
 *
 */
@Service
@NoLogin
public class SetLogPage
{
    /**
     * 设置向浏览器端发送日志，通过sessionAttribute:logToClient标记
     *
     * @return 返回一个字符串，告诉用户设置成功
     */
    @PlainText
    @Service(url = "/platform/logToClient/setLogToClient")
    public String setLogToClient()
    {
        // Stores the string true under the session attribute logToClient. It stays set for the
        // rest of that session.
        RequestContext.getContext().setSessionAttribute("logToClient", "true");
        return "已开启客户端日志";
    }
}
