package com.jalderia.platform.organ;

/**
 * 登录方式
 * password表示只能通过密码登录
 * cert表示只能通过证书登录
 * auto表示根据域名自动实现，使用https的就采用证书登录，否则就采用密码登录
 * all表示同时支持证书和密码登录
 *
 */
public enum LoginType
{
    /**
     * The mode chosen decides whether a certificate, a password or either one is needed at login.
     */
    auto, cert, password, all
}
