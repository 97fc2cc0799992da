/*
 * The two actions a login event can record: login and logout.
 */
package com.jalderia.platform.login;

/**
 * 登录动作，登录或退出
 */
public enum LoginAction
{
    login, logout
}
