/*
 * Records one user action on a flow step as a row of PFFLOWLOG. It stores the instance, the step,
 * who acted (user and department ids, with their names copied in at log time), when, and the text.
 */
package com.jalderia.platform.flow;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 流程的操作日志
 */
@Entity(table = "PFFLOWLOG", keys = "logId")
public class FlowLog
{
    /**
     * Not marked generatable, so the caller must set it before insert; FlowPage uses a UUID.
     */
    private String logId;

    private Long instanceId;

    private Long stepId;

    private Integer userId;

    private String userName;

    private Integer deptId;

    private String deptName;

    /**
     * Set by the caller; FlowPage uses the time the entry is written.
     */
    private Date logTime;

    /**
     * Capped at varchar(4000). FlowPage writes the node name, then "：", then the action text such
     * as 办结.
     */
    @ColumnDescription(type = "varchar(4000)")
    private String content;

    public String getLogId()
    {
        return logId;
    }

    public void setLogId(String logId)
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

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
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

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public Date getLogTime()
    {
        return logTime;
    }

    public void setLogTime(Date logTime)
    {
        this.logTime = logTime;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
}
