/*
 * Generic query service for any UserLog subclass, built on BaseQueryCrud with String keys. Its
 * fields act as filters: a like match on userName and lower and upper bounds on logTime. The
 * constructor sets newest-first ordering.
 */
package com.jalderia.platform.log;

import com.jalderia.platform.commons.crud.BaseQueryCrud;

import java.util.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;

/**
 * 用户日志的查询：按操作者和操作时间查询，最新的日志在前
 *
 */
@Service
public abstract class UserLogQuery<T extends UserLog> extends BaseQueryCrud<T, String>
{
    @Like
    private String userName;

    @Lower(column = "logTime")
    private Date time_start;

    @Upper(column = "logTime")
    private Date time_end;

    public UserLogQuery()
    {
        // The order is added once at construction, so every query on this object starts sorted by
        // logTime descending.
        addOrderBy("logTime", OrderType.desc);
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public Date getTime_start()
    {
        return time_start;
    }

    public void setTime_start(Date time_start)
    {
        this.time_start = time_start;
    }

    public Date getTime_end()
    {
        return time_end;
    }

    public void setTime_end(Date time_end)
    {
        this.time_end = time_end;
    }
}
