package com.jalderia.platform.login;

import javax.servlet.http.HttpServletRequest;

/**
 * 登录检查器，会话中没有登录用户时，由检查器判断请求是否可以看作已经登录，如接口调用
 */
public interface LoginChecker
{
    /**
     * 判断请求是否已经登录
     *
     * @param request 请求
     * @return 已登录返回true，否则返回false
     * @throws Exception 检查时的错误
     */
    public boolean isLogined(HttpServletRequest request) throws Exception;
}
