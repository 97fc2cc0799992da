/*
 * Persistent instant message for one receiving user, stored in table PFIMMESSAGE under a generated
 * Long key. It keeps the text, the function and the object it concerns, the send time,
 * comma-separated links and a read flag.
 */
package com.jalderia.platform.message;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * 即时消息，发给在线用户，并保存下来供用户查看
 */
@Entity(table = "PFIMMESSAGE", keys = "messageId")
public class ImMessage
{
    @Generatable(length = 13)
    private Long messageId;

    /**
     * 接收者
     */
    @Index
    private Integer userId;

    /**
     * The column type holds at most 4000 characters of text.
     */
    @ColumnDescription(type = "varchar(4000)")
    private String content;

    /**
     * Together with functionId, mirrors the fields of the same names on Message, naming the
     * feature and the object within it that the message concerns.
     */
    @ColumnDescription(type = "varchar(50)")
    private String function;

    /**
     * Up to 250 characters identifying the object within the function.
     */
    @ColumnDescription(type = "varchar(250)")
    private String functionId;

    /**
     * Nothing in this class sets it, so callers fill in the send time.
     */
    private Date sendTime;

    /**
     * 消息链接，多个链接以逗号分隔
     */
    @ColumnDescription(type = "varchar(2000)")
    private String url;

    /**
     * 是否已读
     */
    @ColumnDescription(defaultValue = "0")
    private boolean readed;

    public Long getMessageId()
    {
        return messageId;
    }

    public void setMessageId(Long messageId)
    {
        this.messageId = messageId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getFunction()
    {
        return function;
    }

    public void setFunction(String function)
    {
        this.function = function;
    }

    public String getFunctionId()
    {
        return functionId;
    }

    public void setFunctionId(String functionId)
    {
        this.functionId = functionId;
    }

    public Date getSendTime()
    {
        return sendTime;
    }

    public void setSendTime(Date sendTime)
    {
        this.sendTime = sendTime;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Because the field is a primitive, a newly built message is unread (false) without any setter
     * call, which matches the column default of 0.
     */
    public boolean isReaded()
    {
        return readed;
    }

    public void setReaded(boolean readed)
    {
        this.readed = readed;
    }
}
