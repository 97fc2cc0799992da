/*
 * Base of the log entities, supplying the text key logId, a varchar(32) generatable column that
 * each subclass entity names as its key.
 */
package com.jalderia.platform.log;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 日志的基类，带有日志id，id在保存时生成
 *
 */
public abstract class Log
{
    /**
     * 日志id
     */
    @Generatable
    @ColumnDescription(type = "varchar(32)")
    protected String logId;

    public String getLogId()
    {
        return logId;
    }

    public void setLogId(String logId)
    {
        this.logId = logId;
    }
}
