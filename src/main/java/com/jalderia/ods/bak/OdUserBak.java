/*
 * Persistent record of one user's personal backup: its name, the user, a date window, the chosen
 * contents, the creation time and the path of the produced file. The user is kept both as the raw
 * userId column and as a User loaded through that same column. Identity rests on backId alone, so
 * records compare and hash by key only.
 */
package com.jalderia.ods.bak;

import com.jalderia.platform.organ.User;

import java.sql.Date;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 个人公文备份，把一个用户一段时间内收到的公文导出为一个zip文件
 */
@Entity(table = "ODUSERBAK", keys = "backId")
public class OdUserBak
{
    /**
     * Key filled by the persistence layer's generator, sized to 13 digits.
     */
    @Generatable(length = 13)
    private Long backId;

    /**
     * 备份名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String backName;

    /**
     * 备份的用户
     */
    @ColumnDescription(type = "number(9)")
    private Integer userId;

    /**
     * Loaded from the USERID column, the same column userId maps to, and kept out of serialized
     * output; setUser does not change userId.
     */
    @ToOne("USERID")
    @NotSerialized
    private User user;

    /**
     * 开始时间
     */
    private Date startTime;

    /**
     * 结束时间
     */
    private Date endTime;

    /**
     * 导出内容
     */
    private OdDeptBakContent[] contents;

    /**
     * 创建时间
     */
    private java.util.Date createTime;

    /**
     * 备份文件的路径，备份完成前为空
     */
    @ColumnDescription(type = "varchar(500)")
    private String path;

    public Long getBackId()
    {
        return backId;
    }

    public void setBackId(Long backId)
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

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public OdDeptBakContent[] getContents()
    {
        return contents;
    }

    public void setContents(OdDeptBakContent[] contents)
    {
        this.contents = contents;
    }

    public java.util.Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime)
    {
        this.createTime = createTime;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equal when it is the same instance or both have equal backId values; two unsaved records
        // whose backId is null therefore compare equal.
        return this == o || o instanceof OdUserBak && Objects.equals(backId, ((OdUserBak) o).backId);
    }

    @Override
    public int hashCode()
    {
        // Hashes only backId, matching equals; a null key hashes to 0.
        return Objects.hashCode(backId);
    }
}
