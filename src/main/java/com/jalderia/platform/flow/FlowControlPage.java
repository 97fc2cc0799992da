/*
 * Serves a control page bound to one flow instance id: it returns the page template, loads the
 * instance and its steps, stops the instance by closing every open step, or hands restoring to the
 * flow controller. Each service method gets its DAO afresh from createSystemFlowDao, which
 * subclasses may override, and instanceId must be set before any of them runs.
 */
package com.jalderia.platform.flow;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.Service;

/**
 * 流程实例的控制页面：查看实例的步骤，结束或恢复实例；子类给出页面的地址
 */
public abstract class FlowControlPage
{
    /**
     * Bound from the {instanceId} segment of show's URL; every other service method reads it.
     */
    private Long instanceId;

    protected SystemFlowDao createSystemFlowDao() throws Exception
    {
        return DefaultSystemFlowDao.getInstance();
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    @Service(url = "/{@class}/instance/{instanceId}")
    public String show()
    {
        return "/platform/flow/control.ptl";
    }

    @Service
    public SystemFlowInstance getInstance() throws Exception
    {
        return createSystemFlowDao().getFlowInstance(instanceId);
    }

    @Service
    public List<SystemFlowStep> getSteps() throws Exception
    {
        return createSystemFlowDao().getStepsByInstanceId(instanceId);
    }

    /**
     * Ends the instance and every step not handled yet.
     */
    @Service
    public void stopInstance() throws Exception
    {
        SystemFlowDao dao = createSystemFlowDao();
        SystemFlowInstance instance = dao.getFlowInstance(instanceId);
        // An unknown id changes nothing and raises no error.
        if (instance == null)
            return;

        // One timestamp is shared by the steps' dispose time and the instance's end time, so they
        // match exactly.
        Date now = new Date();
        for (SystemFlowStep step : dao.getStepsByInstanceId(instanceId))
        {
            // Below 3 means not yet handled (0 or 2); steps already handled keep their original
            // dispose time.
            if (step.getState() < 3)
            {
                step.setState(3);
                step.setDisposeTime(now);
                dao.update(step);
            }
        }

        // State 2 marks a stop rather than a normal end (1); the steps are updated before the
        // instance.
        instance.setState(2);
        instance.setEndTime(now);
        dao.update(instance);
    }

    /**
     * Makes an ended instance run again from its last step.
     */
    @Service
    public void restoreInstance() throws Exception
    {
        // Unlike stopInstance, this does no null check on the instance first.
        FlowApi.getController(instanceId, createSystemFlowDao()).cancelInstance(null, true);
    }
}
