/*
 * Persistent record of one copy of a receive, keyed by a generated copyId. It links receiveId to
 * sourceReceiveId and notes the department, the user and the time of the copy. It has fields and
 * accessors only.
 */
package com.jalderia.ods.exchange;

import java.util.Date;

import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 收文的复制记录
 */
@Entity(table = "ODCOPY", keys = "copyId")
public class Copy
{
    /**
     * Unlike Back and Collect, which reuse receiveId as their key, a copy has its own generated
     * key, so several copies can refer to the same receiveId.
     */
    @Generatable
    private Long copyId;

    private Long receiveId;

    private Long sourceReceiveId;

    private Integer deptId;

    private Date copyTime;

    private Integer userId;

    public Long getCopyId()
    {
        return copyId;
    }

    public void setCopyId(Long copyId)
    {
        this.copyId = copyId;
    }

    public Long getReceiveId()
    {
        return receiveId;
    }

    public void setReceiveId(Long receiveId)
    {
        this.receiveId = receiveId;
    }

    public Long getSourceReceiveId()
    {
        return sourceReceiveId;
    }

    public void setSourceReceiveId(Long sourceReceiveId)
    {
        this.sourceReceiveId = sourceReceiveId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Date getCopyTime()
    {
        return copyTime;
    }

    public void setCopyTime(Date copyTime)
    {
        this.copyTime = copyTime;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }
}
