/*
 * Log entry recording one use of a receive serial number: the department and receive type, the
 * receive record if there is one, the document title, the serial text, and when and by whom it was
 * used. The receive type object is joined from receiveTypeId by the persistence layer and kept out
 * of serialization. Identity rests on the generated logId alone, so unsaved entries, whose logId
 * is null, all compare equal to each other.
 */
package com.jalderia.ods.receivetype;

import java.util.Date;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 收文编号的使用记录
 */
@Entity(table = "ODRECEIVESERIALLOG", keys = "logId")
public class ReceiveSerialLog
{
    /**
     * Generated on insert, with a length of 13 given to the generator.
     */
    @Generatable(length = 13)
    private Long logId;

    /**
     * 使用编号的部门
     */
    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    /**
     * 收文类别
     */
    @ColumnDescription(type = "number(9)")
    private Integer receiveTypeId;

    /**
     * Joined on the RECEIVETYPEID column behind receiveTypeId; setReceiveTypeId does not change
     * this object in memory.
     */
    @NotSerialized
    @ToOne("RECEIVETYPEID")
    private ReceiveType receiveType;

    /**
     * 收文id，手工登记的编号为空
     */
    private Long receiveId;

    /**
     * 文件标题
     */
    @ColumnDescription(type = "varchar(800)")
    private String title;

    /**
     * 编号
     */
    @ColumnDescription(type = "varchar(250)")
    private String serial;

    /**
     * 编号时间
     */
    private Date useTime;

    /**
     * 操作人
     */
    @ColumnDescription(type = "number(9)")
    private Integer userId;

    /**
     * 操作人姓名
     */
    @ColumnDescription(type = "varchar(100)")
    private String userName;

    public Long getLogId()
    {
        return logId;
    }

    public void setLogId(Long logId)
    {
        this.logId = logId;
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

    public Long getReceiveId()
    {
        return receiveId;
    }

    public void setReceiveId(Long receiveId)
    {
        this.receiveId = receiveId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSerial()
    {
        return serial;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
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

    @Override
    public boolean equals(Object o)
    {
        // Compares only logId, so two logs with the same id but different serials are equal, and
        // two unsaved logs with null ids are equal too.
        return this == o || o instanceof ReceiveSerialLog && Objects.equals(logId, ((ReceiveSerialLog) o).logId);
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals; a null logId hashes to 0.
        return Objects.hashCode(logId);
    }
}
