package com.jalderia.platform.commons;

/**
 * 证件类型
 * 
 */
public enum IdCardType
{
    /**
     * 身份证
     */
    IDENTIFICATION,
    /**
     * 军官证
     */
    MILITARY,
    /**
     * 护照
     */
    PASSPORT,
    /**
     * 工作证
     */
    PERMIT,
    /**
     * 其他
     */
    OTHER
}
