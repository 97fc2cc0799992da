/*
 * Persistent record of a meeting issue, mapped by the @Entity annotation to table ODEOAISSUE and
 * keyed by issueId. It holds only fields and plain accessors, with no logic of its own, so the
 * issue's state, processing stage, department, submitter and times are whatever its callers set.
 * Files that belong to an issue are kept as separate IssueFile rows that point back to it through
 * issueId.
 */
package com.jalderia.ods.e_oa.entity.issue;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 会议议题，可以由签批后的公文生成，公文的附件、签批表和正文作为议题文件
 */
@Entity(table = "ODEOAISSUE", keys = "issueId")
public class Issue
{
    @Generatable(length = 9)
    private Integer issueId;

    /**
     * 议题名称
     */
    @ColumnDescription(type = "varchar(500)")
    private String issueName;

    /**
     * 议题状态
     */
    private IssueState state;

    /**
     * 议题办理环节
     */
    private ProcessState processState;

    /**
     * 提交议题的部门
     */
    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    /**
     * 提交人
     */
    private Integer userId;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 最后修改时间
     */
    private Date updateTime;

    public Integer getIssueId()
    {
        return issueId;
    }

    public void setIssueId(Integer issueId)
    {
        this.issueId = issueId;
    }

    public String getIssueName()
    {
        return issueName;
    }

    public void setIssueName(String issueName)
    {
        this.issueName = issueName;
    }

    public IssueState getState()
    {
        return state;
    }

    public void setState(IssueState state)
    {
        this.state = state;
    }

    public ProcessState getProcessState()
    {
        return processState;
    }

    public void setProcessState(ProcessState processState)
    {
        this.processState = processState;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    /**
     * No setter here touches the timestamps, so a caller that changes the issue must set
     * updateTime itself; createTime is likewise never filled in automatically by this class.
     */
    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }

    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }
}
