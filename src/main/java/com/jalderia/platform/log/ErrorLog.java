/*
 * Persistent error record in PFERRORLOG that adds the failing address, a message and the stack
 * trace as clob text to the operator and time fields of UserLog.
 */
package com.jalderia.platform.log;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 错误日志：出错的用户、地址、消息和异常堆栈
 *
 */
@Entity(table = "PFERRORLOG", keys = "logId")
public class ErrorLog extends UserLog
{
    @ColumnDescription(type = "varchar(4000)")
    private String url;

    @ColumnDescription(type = "varchar(4000)")
    private String message;

    /**
     * 异常堆栈
     */
    @ColumnDescription(type = "clob")
    private String error;

    /**
     * 发生的异常，保存前转为堆栈文字
     */
    @NotSerialized
    private transient Throwable th;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    /**
     * The field is transient and NotSerialized is placed on both the field and this getter; the
     * stack text in error is what the table column holds.
     */
    @NotSerialized
    public Throwable getTh()
    {
        return th;
    }

    public void setTh(Throwable th)
    {
        this.th = th;
    }
}
