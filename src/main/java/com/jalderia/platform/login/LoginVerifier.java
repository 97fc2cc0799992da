package com.jalderia.platform.login;

import com.jalderia.platform.organ.User;

import javax.servlet.http.HttpServletRequest;

/**
 * 登录验证器，在用户名密码登录之外提供其他的登录方式，以及对登录用户的附加验证
 */
public interface LoginVerifier
{
    /**
     * 根据请求获得登录用户
     *
     * @param request 登录请求
     * @return 由本验证器确定的登录用户，不由本验证器处理时返回null
     * @throws Exception 验证失败
     */
    public User getUser(HttpServletRequest request) throws Exception;

    /**
     * 对已经确定的登录用户进行附加验证
     *
     * @param user    登录用户
     * @param request 登录请求
     * @return 验证通过返回null，否则返回错误消息的key
     * @throws Exception 验证时的错误
     */
    public String verify(User user, HttpServletRequest request) throws Exception;
}
