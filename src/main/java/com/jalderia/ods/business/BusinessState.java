package com.jalderia.ods.business;

/**
 * 业务流程的状态
 */
public enum BusinessState
{
    /**
     * 测试中
     */
    test,

    /**
     * 已发布
     */
    published
}
