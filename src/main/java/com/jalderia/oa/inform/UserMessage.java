/*
 * Keeps one row per user and important notice in OAUSERMESSAGE, keyed by messageId and userId
 * together, so a pair has at most one record. readTimes here counts reminders already given, while
 * ImportantMsg.readTimes is the number each user should get. readAgain set to 1 stops further
 * reminders.
 */
package com.jalderia.oa.inform;

import net.cyan.thunwind.annotation.Entity;

/**
 * 用户对一条重要通知的阅读记录：已提醒次数和是否不再提醒
 */
@Entity(table = "OAUSERMESSAGE", keys = {"messageId", "userId"})
public class UserMessage
{
    private Integer messageId;

    private Integer userId;

    /**
     * 已提醒次数
     */
    private Integer readTimes;

    /**
     * 1表示不再提醒
     */
    private Integer readAgain;

    public Integer getMessageId()
    {
        return messageId;
    }

    public void setMessageId(Integer messageId)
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

    public Integer getReadTimes()
    {
        return readTimes;
    }

    public void setReadTimes(Integer readTimes)
    {
        this.readTimes = readTimes;
    }

    public Integer getReadAgain()
    {
        return readAgain;
    }

    public void setReadAgain(Integer readAgain)
    {
        this.readAgain = readAgain;
    }
}
