/*
 * Holds one stored flow instance as a row of PFFLOWINSTANCE, keyed by instanceId. It records the
 * flow it runs, a tag and title, a numeric state, start and end times, department, creator and the
 * id of its default form body. Its InstanceBody rows are reached through the bodies list, joined
 * on the INSTANCEID column. The class is a plain bean, and every field is read and written only
 * through its getter and setter, with no checks.
 */
package com.jalderia.platform.flow;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.OneToMany;

/**
 * 流程实例：流程、标题、状态、起止时间和所属部门
 */
@Entity(table = "PFFLOWINSTANCE", keys = "instanceId")
public class SystemFlowInstance
{
    @Generatable
    private Long instanceId;

    private Integer flowId;

    /**
     * 流程标记，如send、receive、collect、macro
     */
    private String flowTag;

    private String title;

    /**
     * A primitive int, so the state is never null and a new object starts at 0 until it is set.
     */
    private int state;

    private Date startTime;

    private Date endTime;

    private Integer deptId;

    /**
     * 默认表单内容的ID
     */
    private Long bodyId;

    private Integer createUserId;

    /**
     * 测试中的流程
     */
    private boolean test;

    @OneToMany("INSTANCEID")
    @NotSerialized
    private List<InstanceBody> bodies;

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Integer getFlowId()
    {
        return flowId;
    }

    public void setFlowId(Integer flowId)
    {
        this.flowId = flowId;
    }

    public String getFlowTag()
    {
        return flowTag;
    }

    public void setFlowTag(String flowTag)
    {
        this.flowTag = flowTag;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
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

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Long getBodyId()
    {
        return bodyId;
    }

    public void setBodyId(Long bodyId)
    {
        this.bodyId = bodyId;
    }

    public Integer getCreateUserId()
    {
        return createUserId;
    }

    public void setCreateUserId(Integer createUserId)
    {
        this.createUserId = createUserId;
    }

    public boolean isTest()
    {
        return test;
    }

    public void setTest(boolean test)
    {
        this.test = test;
    }

    public List<InstanceBody> getBodies()
    {
        // Returns the held list itself, not a copy, so changes made through it change this
        // instance's list; it is null until set.
        return bodies;
    }

    public void setBodies(List<InstanceBody> bodies)
    {
        this.bodies = bodies;
    }
}
