/*
 * A row of the secret-deletion page, filled column by column from a query. It covers a flow
 * instance, a send document or a receive document, with type holding INS, SEN or REC. state is an
 * untyped Object because its kind depends on type, so readers must check type before casting it.
 * It has no equals or hashCode of its own.
 */
package com.jalderia.ods.secretdelete;

import com.jalderia.platform.organ.User;

import java.util.Date;

/**
 * 涉密删除页面查询出的一项：流程实例、发文或收文，由查询语句的各列填充
 */
public class SecretObject
{
    /**
     * 类型：INS流程，SEN发文，REC收文
     */
    private String type;

    /**
     * 流程实例、发文或收文的id
     */
    private Long id;

    /**
     * 标题
     */
    private String title;

    /**
     * 状态，按类型为流程、发文或收文的状态
     */
    private Object state;

    /**
     * 开始时间或发文时间
     */
    private Date startTime;

    /**
     * 结束时间
     */
    private Date endTime;

    /**
     * 创建人或接收人
     */
    private User user;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Check type before casting: the value is a flow, send or receive state depending on it.
     */
    public Object getState()
    {
        return state;
    }

    public void setState(Object state)
    {
        this.state = state;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    /**
     * This may be null, for example for an item that has not ended.
     */
    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public SecretObject()
    {
    }
}
