/*
 * Holds one message left by a user, stored in OALEAVEWORD and keyed by wordId. It keeps a title of
 * up to 500 characters, content with no declared length, the author's user id, the time of writing
 * and a LeaveWordState for how far it has been handled. userId is a bare number with no mapped
 * User object, so showing the author's name takes a separate lookup.
 */
package com.jalderia.oa.leaveword;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 留言：用户写的留言及其受理状态
 */
@Entity(table = "OALEAVEWORD", keys = "wordId")
public class LeaveWord
{
    @Generatable(length = 9)
    private Integer wordId;

    /**
     * 标题
     */
    @ColumnDescription(type = "varchar(500)")
    private String title;

    /**
     * 留言内容
     */
    private String content;

    /**
     * 留言人
     */
    private Integer userId;

    /**
     * 留言时间
     */
    private Date time;

    /**
     * 状态
     */
    private LeaveWordState state;

    public Integer getWordId()
    {
        return wordId;
    }

    public void setWordId(Integer wordId)
    {
        this.wordId = wordId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }

    public LeaveWordState getState()
    {
        return state;
    }

    public void setState(LeaveWordState state)
    {
        this.state = state;
    }
}
