/*
 * Configures one department backup: which kind of document, which send number or receive type,
 * which date range, what content and which status to include. It also holds the zip path once the
 * backup is done. The start and end dates are java.sql.Date, and the creation time is a full
 * timestamp. The linked send number, receive type and creator are loaded through their id columns
 * and left out of serialization. The area backup subclass reuses all of this, and equality keeps
 * the two kinds apart.
 */
package com.jalderia.ods.bak;

import com.jalderia.ods.receivetype.ReceiveType;
import com.jalderia.ods.sendnumber.SendNumber;
import com.jalderia.platform.organ.User;

import java.sql.Date;
import java.util.Arrays;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 部门公文备份，把一段时间内部门的发文或收文导出为一个zip文件
 */
@Entity(table = "ODDEPTBAK", keys = "backId")
public class OdDeptBak
{
    /**
     * Generated key of up to 9 digits. The area subclass shares it, and the area file records
     * point to it.
     */
    @Generatable(length = 9)
    private Integer backId;

    /**
     * 备份名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String backName;

    /**
     * 备份的公文类型
     */
    private OdDeptBakType type;

    /**
     * 发文类型，为空表示所有发文类型
     */
    @ColumnDescription(type = "number(9)")
    private Integer sendNumberId;

    /**
     * Loaded from sendNumberId. It is null when every send number is covered.
     */
    @ToOne("SENDNUMBERID")
    @NotSerialized
    private SendNumber sendNumber;

    /**
     * 收文类别，为空表示所有收文类别
     */
    @ColumnDescription(type = "number(9)")
    private Integer receiveTypeId;

    /**
     * Loaded from receiveTypeId. It is null when every receive type is covered.
     */
    @ToOne("RECEIVETYPEID")
    @NotSerialized
    private ReceiveType receiveType;

    /**
     * 开始时间
     */
    private Date startTime;

    /**
     * 结束时间，包括这一天
     */
    private Date endTime;

    /**
     * 导出内容
     */
    private OdDeptBakContent[] contents;

    /**
     * 公文状态
     */
    private OdDeptBakStatus odDeptBakStatus;

    /**
     * 创建时间
     */
    private java.util.Date createTime;

    /**
     * 创建人
     */
    @ColumnDescription(type = "number(9)")
    private Integer creator;

    @ToOne("CREATOR")
    @NotSerialized
    private User createUser;

    /**
     * 创建人所在部门
     */
    @ColumnDescription(type = "number(7)")
    private Integer createDeptId;

    /**
     * 备份文件的路径，备份完成前为空
     */
    @ColumnDescription(type = "varchar(500)")
    private String path;

    public Integer getBackId()
    {
        return backId;
    }

    public void setBackId(Integer backId)
    {
        this.backId = backId;
    }

    public String getBackName()
    {
        return backName;
    }

    public void setBackName(String backName)
    {
        this.backName = backName;
    }

    public OdDeptBakType getType()
    {
        return type;
    }

    public void setType(OdDeptBakType type)
    {
        this.type = type;
    }

    public Integer getSendNumberId()
    {
        return sendNumberId;
    }

    public void setSendNumberId(Integer sendNumberId)
    {
        this.sendNumberId = sendNumberId;
    }

    public SendNumber getSendNumber()
    {
        return sendNumber;
    }

    public void setSendNumber(SendNumber sendNumber)
    {
        this.sendNumber = sendNumber;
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

    /**
     * Date only, with no time of day.
     */
    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    /**
     * Inclusive, so any query needs an upper bound of the following day.
     */
    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    /**
     * May be null; containsContent then treats every content kind as not chosen.
     */
    public OdDeptBakContent[] getContents()
    {
        return contents;
    }

    public void setContents(OdDeptBakContent[] contents)
    {
        this.contents = contents;
    }

    public OdDeptBakStatus getOdDeptBakStatus()
    {
        return odDeptBakStatus;
    }

    public void setOdDeptBakStatus(OdDeptBakStatus odDeptBakStatus)
    {
        this.odDeptBakStatus = odDeptBakStatus;
    }

    public java.util.Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime)
    {
        this.createTime = createTime;
    }

    public Integer getCreator()
    {
        return creator;
    }

    public void setCreator(Integer creator)
    {
        this.creator = creator;
    }

    public User getCreateUser()
    {
        return createUser;
    }

    public void setCreateUser(User createUser)
    {
        this.createUser = createUser;
    }

    /**
     * Department of the creator, kept apart from the department being backed up.
     */
    public Integer getCreateDeptId()
    {
        return createDeptId;
    }

    public void setCreateDeptId(Integer createDeptId)
    {
        this.createDeptId = createDeptId;
    }

    /**
     * Stays null until the zip has been written.
     */
    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    /**
     * 是否导出指定的内容
     */
    public boolean containsContent(OdDeptBakContent content)
    {
        // Gives false when contents is null, and compares items with their own equals.
        return contents != null && Arrays.asList(contents).contains(content);
    }

    @Override
    public boolean equals(Object o)
    {
        // a backup of another kind (an area backup) with the same id is another record
        return this == o || o != null && o.getClass() == getClass() && Objects.equals(backId, ((OdDeptBak) o).backId);
    }

    @Override
    public int hashCode()
    {
        // Hashes only backId, which stays consistent with the class-checking equals.
        return Objects.hashCode(backId);
    }
}
