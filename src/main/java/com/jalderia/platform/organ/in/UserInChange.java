/*
 * Records one change of a user's unit picked up during synchronization, kept as a row of
 * PFUSERINCHANGE keyed by changeId. Each row keeps the unit name before and after, the time of the
 * change and a processing state, so changes can be queued and later marked handled or void. The
 * bean itself only stores values; all meaning of the state codes lives in the code that reads and
 * writes these rows.
 */
package com.jalderia.platform.organ.in;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 从机构接口同步到的用户单位变动，state为0表示未处理，1表示已处理，2表示已作废
 */
@Entity(table = "PFUSERINCHANGE", keys = "changeId")
public class UserInChange
{
    /**
     * Marked generatable, so the persistence layer fills it on insert and callers leave it null
     * when creating a change.
     */
    @Generatable
    private Integer changeId;

    /**
     * Local user id, not the interface uuid, so it can be joined against the system's own user
     * records.
     */
    private Integer userId;

    @ColumnDescription(type = "varchar(50)")
    private String userName;

    /**
     * Both unit names allow 1000 characters, so a full unit path fits in a single column.
     */
    @ColumnDescription(type = "varchar(1000)")
    private String oldBureauName;

    @ColumnDescription(type = "varchar(1000)")
    private String newBureauName;

    /**
     * Integer wrapper, so a row built in memory without a state is null until set.
     */
    private Integer state;

    /**
     * Nothing here sets this automatically; the writer has to supply the time.
     */
    private Date changeTime;

    public UserInChange()
    {
    }

    public Integer getChangeId()
    {
        return changeId;
    }

    public void setChangeId(Integer changeId)
    {
        this.changeId = changeId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getOldBureauName()
    {
        return oldBureauName;
    }

    public void setOldBureauName(String oldBureauName)
    {
        this.oldBureauName = oldBureauName;
    }

    public String getNewBureauName()
    {
        return newBureauName;
    }

    public void setNewBureauName(String newBureauName)
    {
        this.newBureauName = newBureauName;
    }

    public Integer getState()
    {
        return state;
    }

    public void setState(Integer state)
    {
        this.state = state;
    }

    public Date getChangeTime()
    {
        return changeTime;
    }

    public void setChangeTime(Date changeTime)
    {
        this.changeTime = changeTime;
    }
}
