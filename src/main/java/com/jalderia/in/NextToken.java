/*
 * An immutable pair of update time and id decoded from an incremental query token. Both fields are
 * final and set only by the constructor, and either may be null.
 */
package com.jalderia.in;

import java.util.Date;

/**
 * 增量查询的令牌解析后的内容：上一次取到的最后一条记录的更新时间和id
 */
public class NextToken
{
    private final Date date;

    private final String id;

    public NextToken(Date date, String id)
    {
        this.date = date;
        this.id = id;
    }

    /**
     * 上一次取到的最后一条记录的更新时间，可能为null
     */
    public Date getDate()
    {
        return date;
    }

    /**
     * 上一次取到的最后一条记录的id，可能为null
     */
    public String getId()
    {
        return id;
    }
}
