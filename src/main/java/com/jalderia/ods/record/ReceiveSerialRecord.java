/*
 * Persists a receive serial entered by hand in table ODRECEIVESERIALRECORD, keyed by recordId.
 * Each record ties a serial text to a department, a receive type, a user and a creation time. The
 * receiveType and user fields are to-one links loaded from the RECEIVETYPEID and USERID columns.
 * They are marked NotSerialized, so serialized output carries only the plain ids.
 */
package com.jalderia.ods.record;

import com.jalderia.ods.receivetype.ReceiveType;
import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 手工登记的收文序号
 */
@Entity(table = "ODRECEIVESERIALRECORD", keys = "recordId")
public class ReceiveSerialRecord
{
    /**
     * The key is marked generatable, so it is left empty on a new record.
     */
    @Generatable
    private Long recordId;

    private Integer deptId;

    private Integer receiveTypeId;

    @ToOne("RECEIVETYPEID")
    @NotSerialized
    private ReceiveType receiveType;

    /**
     * This is the serial exactly as entered, kept as text.
     */
    private String serial;

    private String remark;

    private Integer userId;

    /**
     * The user is looked up from userId through the USERID column, so it is null when no user id
     * is stored.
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

    public Integer getReceiveTypeId()
    {
        return receiveTypeId;
    }

    public void setReceiveTypeId(Integer receiveTypeId)
    {
        this.receiveTypeId = receiveTypeId;
    }

    public ReceiveType getReceiveType()
    {
        return receiveType;
    }

    public void setReceiveType(ReceiveType receiveType)
    {
        this.receiveType = receiveType;
    }

    public String getSerial()
    {
        return serial;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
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
