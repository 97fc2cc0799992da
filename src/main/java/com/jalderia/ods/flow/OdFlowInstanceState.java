package com.jalderia.ods.flow;

/**
 * 公文流程实例的状态，存储为序号，查询中按序号比较（小于2为未删除的实例）
 */
public enum OdFlowInstanceState
{
    /**
     * 办理中
     */
    unclosed,

    /**
     * 已办结
     */
    closed,

    /**
     * 已终止
     */
    stoped
}
