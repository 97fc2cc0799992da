/*
 * Adds one WXBINDLOG row for each bind or unbind, recording the action, the openId, the nickname
 * at that moment, the user and the time. The nickname is its own column rather than a join, so the
 * log keeps the name used then even if the configuration changes later.
 */
package com.jalderia.weixin.bind;

import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 微信绑定和解除绑定的日志
 */
@Entity(table = "WXBINDLOG", keys = "logId")
public class WeiXinBindLog
{
    /**
     * Generated string key stored in a 32-character column.
     */
    @Generatable
    @ColumnDescription(type = "varchar(32)")
    private String logId;

    /**
     * 绑定或解除绑定
     */
    private BindAction bindAction;

    /**
     * Plain column with no index, unlike the openId in UserWeiXinConfig.
     */
    @ColumnDescription(type = "varchar(100)")
    private String openId;

    /**
     * 操作时的微信昵称
     */
    @ColumnDescription(type = "varchar(250)")
    private String nickName;

    /**
     * Stored user id; the user field below is joined from this same USERID column.
     */
    private Integer userId;

    /**
     * Read-only view of the user, left out of serialization; setUser does not change userId.
     */
    @NotSerialized
    @ToOne("USERID")
    private User user;

    /**
     * logTime is the only indexed column in this table.
     */
    @Index
    private Date logTime;

    public WeiXinBindLog()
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

    public BindAction getBindAction()
    {
        return bindAction;
    }

    public void setBindAction(BindAction bindAction)
    {
        this.bindAction = bindAction;
    }

    public String getOpenId()
    {
        return openId;
    }

    public void setOpenId(String openId)
    {
        this.openId = openId;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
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
