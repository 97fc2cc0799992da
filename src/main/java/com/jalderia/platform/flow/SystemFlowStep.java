/*
 * Holds one step of a flow instance as a row of PFFLOWSTEP: the node it sits on, who receives it
 * and who deals with it, a numeric state, four timestamps, and flags for the last step and for
 * hiding. The key is the pair stepId and preStepId, so one step id may be stored once for each
 * step before it. instanceId ties the step to its SystemFlowInstance, and groupId and waitForGroup
 * hold the step group it belongs to and the groups it waits on. The class is a plain bean with no
 * checks in its setters.
 */
package com.jalderia.platform.flow;

import java.util.Date;

import net.cyan.thunwind.annotation.Entity;

/**
 * 流程步骤：所在节点、接收人、处理状态和时间
 */
@Entity(table = "PFFLOWSTEP", keys = {"stepId", "preStepId"})
public class SystemFlowStep
{
    // First half of the composite key, and not marked @Generatable as
    // SystemFlowInstance.instanceId is, so no generation is declared for it here.
    private Long stepId;

    // Second half of the key; a row is identified only by both values together, so a lookup by
    // stepId alone can match several rows.
    private Long preStepId;

    private Long topStepId;

    private Long groupId;

    private Long instanceId;

    private String nodeId;

    private String nodeName;

    // The receiver is held as a String while the dealer is an Integer, so the two values are not
    // interchangeable.
    private String receiver;

    private String receiverName;

    private Integer deptId;

    private String sourceName;

    private Integer dealer;

    private String dealerName;

    /**
     * 0未接收，2已接收正在处理，3已处理
     */
    private int state;

    // receiveTime, showTime, acceptTime and disposeTime are separate nullable dates; nothing in
    // this class keeps them in order or in step with state.
    private Date receiveTime;

    private Date showTime;

    private Date acceptTime;

    private Date disposeTime;

    // lastStep is a boolean while deptLast is an int, so deptLast can hold more than two values;
    // they default to false and 0.
    private boolean lastStep;

    private int deptLast;

    /**
     * 等待汇合的步骤组，逗号分隔
     */
    private String waitForGroup;

    private boolean hidden;

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public Long getPreStepId()
    {
        return preStepId;
    }

    public void setPreStepId(Long preStepId)
    {
        this.preStepId = preStepId;
    }

    public Long getTopStepId()
    {
        return topStepId;
    }

    public void setTopStepId(Long topStepId)
    {
        this.topStepId = topStepId;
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

    public String getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(String nodeId)
    {
        this.nodeId = nodeId;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public String getReceiver()
    {
        return receiver;
    }

    public void setReceiver(String receiver)
    {
        this.receiver = receiver;
    }

    public String getReceiverName()
    {
        return receiverName;
    }

    public void setReceiverName(String receiverName)
    {
        this.receiverName = receiverName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getSourceName()
    {
        return sourceName;
    }

    public void setSourceName(String sourceName)
    {
        this.sourceName = sourceName;
    }

    public Integer getDealer()
    {
        return dealer;
    }

    public void setDealer(Integer dealer)
    {
        this.dealer = dealer;
    }

    public String getDealerName()
    {
        return dealerName;
    }

    public void setDealerName(String dealerName)
    {
        this.dealerName = dealerName;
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

    public Date getShowTime()
    {
        return showTime;
    }

    public void setShowTime(Date showTime)
    {
        this.showTime = showTime;
    }

    public Date getAcceptTime()
    {
        return acceptTime;
    }

    public void setAcceptTime(Date acceptTime)
    {
        this.acceptTime = acceptTime;
    }

    public Date getDisposeTime()
    {
        return disposeTime;
    }

    public void setDisposeTime(Date disposeTime)
    {
        this.disposeTime = disposeTime;
    }

    public boolean isLastStep()
    {
        return lastStep;
    }

    public void setLastStep(boolean lastStep)
    {
        this.lastStep = lastStep;
    }

    public int getDeptLast()
    {
        return deptLast;
    }

    public void setDeptLast(int deptLast)
    {
        this.deptLast = deptLast;
    }

    // Returns the raw comma-separated text, which may be null; splitting it into group ids is left
    // to the caller.
    public String getWaitForGroup()
    {
        return waitForGroup;
    }

    public void setWaitForGroup(String waitForGroup)
    {
        this.waitForGroup = waitForGroup;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }
}
