/*
 * States of a batch-end task in its log; new logs start as RUNNING.
 */
package com.jalderia.ods.batchend;

/**
 * 批量办结日志中，对批量办结任务的状态的定义
 */
public enum BatchEndLogState
{
    /**
     * 运行中
     */
    RUNNING,

    END,

    ERROR
}
