/*
 * Maps one row of ODFLOWSTEPQ, keyed by stepId. OdSystemFlowDao.refreshStepQ deletes an instance's
 * old rows and then writes one row for each of its steps, copying the step's fields and adding the
 * instance's state. OdWorkSheetItem reads the same table with the instance joined, and
 * createStepQClass makes per-year subclasses on ODFLOWSTEPQ_year that differ only in table.
 */
package com.jalderia.ods.flow;

import java.util.Date;

import net.cyan.thunwind.annotation.Entity;

/**
 * 公文流程步骤的查询表，按办理人记录
 */
@Entity(table = "ODFLOWSTEPQ", keys = "stepId")
public class OdFlowStepQ
{
    private Long stepId;

    private Long groupId;

    private Long instanceId;

    /**
     * Null when the step's receiver is null or not a whole number, so such rows match no user id.
     */
    private Integer userId;

    private Integer deptId;

    private String nodeName;

    /**
     * 上一步的处理人
     */
    private String sourceName;

    private int state;

    /**
     * The ordinal of the instance's state at the last rebuild, or 0 when the instance or its state
     * is missing, so 0 cannot tell those cases from the first state.
     */
    private int instanceState;

    /**
     * Copied from the step's own hidden flag on each rebuild.
     */
    private boolean hidden;

    private Date receiveTime;

    private Date disposeTime;

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public Long getGroupId()
    {
        return groupId;
    }

    public void setGroupId(Long groupId)
    {
        this.groupId = groupId;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public String getSourceName()
    {
        return sourceName;
    }

    public void setSourceName(String sourceName)
    {
        this.sourceName = sourceName;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public int getInstanceState()
    {
        return instanceState;
    }

    public void setInstanceState(int instanceState)
    {
        this.instanceState = instanceState;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public Date getReceiveTime()
    {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime)
    {
        this.receiveTime = receiveTime;
    }

    public Date getDisposeTime()
    {
        return disposeTime;
    }

    public void setDisposeTime(Date disposeTime)
    {
        this.disposeTime = disposeTime;
    }
}
