package com.jalderia.platform.appauth;

/**
 * 授权对象的类型
 *
 */
public enum  AuthType
{
    /**
     * 按单位授权
     */
    dept,

    /**
     * 按人员授权
     */
    user,

    /**
     * 按岗位授权
     */
    station
}
