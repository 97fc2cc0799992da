package com.jalderia.oa.ledger.entity;

/**
 * 完成状态
 *
 */
public enum FinishState
{
    /**未开始*/
    NOTSTART,

    /**进行中*/
    PROCESSING,

    /**已完成*/
    FINISHED
}
