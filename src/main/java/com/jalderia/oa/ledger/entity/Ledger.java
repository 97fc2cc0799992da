/*
 * Holds one work ledger entry in OALEDGER, keyed by a generated ledgerId. It keeps the job name,
 * the responsible department and person, start, due and actual finish dates, a number of warning
 * days, a FinishState and an attachment id. Department and person are stored as deptId and userId,
 * with dept and user mapped through DEPTID and USERID and marked @NotSerialized. DocumentRelation
 * and MailRelation rows carry this ledgerId to link workflow items and mails. The three schedule
 * dates are java.sql.Date, which maps to SQL DATE values, while createTime is a java.util.Date.
 */
package com.jalderia.oa.ledger.entity;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.sql.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 工作台账：一项工作的责任科室、责任人、时间和完成状态，可关联办件和邮件
 */
@Entity(table = "OALEDGER", keys = "ledgerId")
public class Ledger
{
    @Generatable(length = 9)
    private Integer ledgerId;

    /**
     * 工作名称
     */
    @ColumnDescription(type = "varchar(500)")
    private String jobName;

    /**
     * 责任科室
     */
    private Integer deptId;

    @NotSerialized
    @ToOne("DEPTID")
    private Dept dept;

    /**
     * 责任人
     */
    private Integer userId;

    @NotSerialized
    @ToOne("USERID")
    private User user;

    /**
     * 开始时间
     */
    private Date startDate;

    /**
     * 要求完成时间
     */
    private Date endDate;

    /**
     * 实际完成时间
     */
    private Date finishedDate;

    /**
     * 提前提醒的天数，要求完成时间在这个天数内且未完成的工作标红
     */
    private Integer days;

    /**
     * 完成状态
     */
    private FinishState state;

    /**
     * 创建人
     */
    private Integer creatorId;

    /**
     * 创建时间
     */
    private java.util.Date createTime;

    /**
     * 附件
     */
    private Long attachmentId;

    public Integer getLedgerId()
    {
        return ledgerId;
    }

    public void setLedgerId(Integer ledgerId)
    {
        this.ledgerId = ledgerId;
    }

    public String getJobName()
    {
        return jobName;
    }

    public void setJobName(String jobName)
    {
        this.jobName = jobName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Dept getDept()
    {
        return dept;
    }

    public void setDept(Dept dept)
    {
        this.dept = dept;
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

    public Date getStartDate()
    {
        return startDate;
    }

    /**
     * Takes a java.sql.Date, so a java.util.Date d from elsewhere has to be converted first, e.g.
     * new java.sql.Date(d.getTime()); the same holds for endDate and finishedDate.
     */
    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    public Date getFinishedDate()
    {
        return finishedDate;
    }

    public void setFinishedDate(Date finishedDate)
    {
        this.finishedDate = finishedDate;
    }

    /**
     * Per the field comment, with days 3 and an endDate on the 10th, an unfinished job is marked
     * red from the 7th. This class only stores the number.
     */
    public Integer getDays()
    {
        return days;
    }

    public void setDays(Integer days)
    {
        this.days = days;
    }

    public FinishState getState()
    {
        return state;
    }

    public void setState(FinishState state)
    {
        this.state = state;
    }

    public Integer getCreatorId()
    {
        return creatorId;
    }

    public void setCreatorId(Integer creatorId)
    {
        this.creatorId = creatorId;
    }

    public java.util.Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime)
    {
        this.createTime = createTime;
    }

    public Long getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId)
    {
        this.attachmentId = attachmentId;
    }
}
