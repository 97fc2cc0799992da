/*
 * Maps one row of ODFLOWSTEPD, keyed by stepId, holding a step's handling department, state and
 * receive and dispose times. OdSystemFlowDao.createStepDClass subclasses it once per year with
 * only the table changed to ODFLOWSTEPD_year, so a field added here appears in every year's class.
 */
package com.jalderia.ods.flow;

import java.util.Date;

import net.cyan.thunwind.annotation.Entity;

/**
 * 公文流程步骤的办理单位记录
 */
@Entity(table = "ODFLOWSTEPD", keys = "stepId")
public class OdFlowStepD
{
    private Long stepId;

    private Long instanceId;

    private Integer deptId;

    /**
     * Primitive, so a row built without setState holds 0.
     */
    private int state;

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

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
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
