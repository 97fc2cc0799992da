package com.jalderia.ods.batchreceive.entity;

/**
 * Batch log lifecycle: the page sets RUNNING on each save, and updateReceiveAndLog sets END.
 */
public enum BatchReceiveLogState
{
    /**
     * 运行中
     */
    RUNNING,
    /**
     * 已结束
     */
    END,

    /**
     * 错误
     */
    ERROR
}
