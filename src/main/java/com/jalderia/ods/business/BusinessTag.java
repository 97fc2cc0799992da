package com.jalderia.ods.business;

/**
 * 业务流程的类型
 */
public enum BusinessTag
{
    /**
     * 收发文的业务
     */
    exchange,

    /**
     * 流程业务
     */
    flow
}
