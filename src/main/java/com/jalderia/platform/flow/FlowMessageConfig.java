/*
 * Stores, as a row of PFFLOWMESSAGECONFIG, whether flow messages are shown for a user. userId is
 * the stored column, and user is the same user loaded through USERID.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.organ.User;

import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 用户对流程消息的显示设置
 */
@Entity(table = "PFFLOWMESSAGECONFIG", keys = "configId")
public class FlowMessageConfig
{
    /**
     * Marked generatable, so a new setting is saved without it.
     */
    @Generatable
    private Integer configId;

    private Integer userId;

    /**
     * 消息显示设置所针对的用户（列表中显示其姓名）
     */
    @ToOne("USERID")
    private User user;

    private Integer ownerId;

    /**
     * A boxed Boolean, so it may be null as well as true or false; callers that unbox it must
     * handle null.
     */
    private Boolean show;

    public Integer getConfigId()
    {
        return configId;
    }

    public void setConfigId(Integer configId)
    {
        this.configId = configId;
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

    public Integer getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(Integer ownerId)
    {
        this.ownerId = ownerId;
    }

    public Boolean getShow()
    {
        return show;
    }

    public void setShow(Boolean show)
    {
        this.show = show;
    }
}
