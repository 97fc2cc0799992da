/*
 * Entity keyed by user id that holds a user's message settings as a free-form map;
 * MessageDao.getMessageConfig loads it by that id, and the map is written as one JSON string.
 */
package com.jalderia.platform.message;

import java.util.Map;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Json;

/**
 * 用户的消息配置，各项配置（如语音提示voicePrompt）存放在attributes中
 */
@Entity(table = "PFUSERMESSAGECONFIG", keys = "userId")
public class UserMessageConfig
{
    private Integer userId;

    /**
     * The attributes are stored as one JSON string in a clob column.
     */
    @Json(serializeType = String.class)
    @ColumnDescription(type = "clob")
    private Map<String, Object> attributes;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Map<String, Object> getAttributes()
    {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes)
    {
        this.attributes = attributes;
    }
}
