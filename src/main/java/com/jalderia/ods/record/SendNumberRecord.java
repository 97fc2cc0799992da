/*
 * Persists a send number entered by hand in table ODSENDNUMBERRECORD, keyed by recordId. Each
 * record ties a number text to a department, a SendNumber definition, a user and a creation time.
 * sendNumber holds the number text, while sendNumberObject is the linked definition loaded from
 * the SENDNUMBERID column. Both linked objects are kept out of serialization, so serialized output
 * carries only sendNumberId and userId.
 */
package com.jalderia.ods.record;

import com.jalderia.ods.sendnumber.SendNumber;
import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 手工登记的发文字号
 */
@Entity(table = "ODSENDNUMBERRECORD", keys = "recordId")
public class SendNumberRecord
{
    /**
     * The key is marked generatable, so it is left empty on a new record.
     */
    @Generatable
    private Long recordId;

    private Integer deptId;

    private Integer sendNumberId;

    @ToOne("SENDNUMBERID")
    @NotSerialized
    private SendNumber sendNumberObject;

    /**
     * This is the issued number as text, not the definition's format.
     */
    private String sendNumber;

    private String remark;

    private Integer userId;

    /**
     * The user is loaded from USERID, so it is null when userId is empty.
     */
    @ToOne("USERID")
    @NotSerialized
    private User user;

    private Date createTime;

    public Long getRecordId()
    {
        return recordId;
    }

    public void setRecordId(Long recordId)
    {
        this.recordId = recordId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getSendNumberId()
    {
        return sendNumberId;
    }

    public void setSendNumberId(Integer sendNumberId)
    {
        this.sendNumberId = sendNumberId;
    }

    public SendNumber getSendNumberObject()
    {
        return sendNumberObject;
    }

    public void setSendNumberObject(SendNumber sendNumberObject)
    {
        this.sendNumberObject = sendNumberObject;
    }

    public String getSendNumber()
    {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber)
    {
        this.sendNumber = sendNumber;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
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

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }
}
