/*
 * Adds a WXUSERBINDLOG row for each binding, with the openId, user id, phone and time. Unlike
 * WxUserBind it has a generated key, so repeated bindings of one openId each leave their own row.
 */
package com.jalderia.weixin.bind;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * openId绑定用户的日志，每次绑定记录一条
 */
@Entity(table = "WXUSERBINDLOG", keys = "logId")
public class WxUserBindLog
{
    /**
     * Generated string key in a 32-character column.
     */
    @Generatable
    @ColumnDescription(type = "varchar(32)")
    private String logId;

    @ColumnDescription(type = "varchar(100)")
    private String openId;

    /**
     * Plain id; no User object is joined here.
     */
    private Integer userId;

    /**
     * Copied at binding time and may be null, as in WxUserBind.
     */
    @ColumnDescription(type = "varchar(50)")
    private String phone;

    /**
     * logTime is the only indexed column.
     */
    @Index
    private Date logTime;

    public WxUserBindLog()
    {
    }

    public String getLogId()
    {
        return logId;
    }

    public void setLogId(String logId)
    {
        this.logId = logId;
    }

    public String getOpenId()
    {
        return openId;
    }

    public void setOpenId(String openId)
    {
        this.openId = openId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public Date getLogTime()
    {
        return logTime;
    }

    public void setLogTime(Date logTime)
    {
        this.logTime = logTime;
    }
}
