/*
 * Persistent record, stored in table ODSENDNUMBERLOG, of one use of a send number: which send
 * number and the number text produced, the flow instance and title it went to, the department, and
 * who used it and when. It is a plain bean with a generated Long key, and the ORM fills and reads
 * its fields through the getters and setters.
 */
package com.jalderia.ods.sendnumber;

import java.util.Date;

import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 发文编号的使用记录
 */
@Entity(table = "ODSENDNUMBERLOG", keys = "logId")
public class SendNumberLog
{
    /**
     * Generated key; it is left null on new records so the ORM assigns it on save.
     */
    @Generatable
    private Long logId;

    private Long instanceId;

    /**
     * Id of the send number that was used, the same key that SendNumber holds in sendNumberId.
     */
    private Integer sendNumberId;

    /**
     * The number text handed out on this use, kept as text so the log shows exactly what was
     * issued.
     */
    private String sendNumberString;

    private String title;

    private Integer deptId;

    /**
     * Moment of use; together with userId and userName it records who took the number.
     */
    private Date useTime;

    private Integer userId;

    private String userName;

    public Long getLogId()
    {
        return logId;
    }

    public void setLogId(Long logId)
    {
        this.logId = logId;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Integer getSendNumberId()
    {
        return sendNumberId;
    }

    public void setSendNumberId(Integer sendNumberId)
    {
        this.sendNumberId = sendNumberId;
    }

    public String getSendNumberString()
    {
        return sendNumberString;
    }

    public void setSendNumberString(String sendNumberString)
    {
        this.sendNumberString = sendNumberString;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Date getUseTime()
    {
        return useTime;
    }

    public void setUseTime(Date useTime)
    {
        this.useTime = useTime;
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
}
