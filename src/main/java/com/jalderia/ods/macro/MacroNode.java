/*
 * Persistent record, in ODMACRONODE, of one department's handling at one node of a macro flow
 * instance. It points up to MacroFlowInstance through instanceId. It also points to three records
 * of that department: its document flow instance, a receive record and a send record. Each of
 * those three links is an id column paired with a @NotSerialized object that @ToOne loads by that
 * column. Progress is kept in state, startTime and endTime, and the handling result in operator,
 * operatorName, opinion and attachmentId. MacroNodeItem copies the display part of these fields.
 */
package com.jalderia.ods.macro;

import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.flow.OdFlowInstance;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 并行办件的一个部门节点：部门在一个流程节点上的办理，关联部门的公文流程、收文和发文
 */
@Entity(table = "ODMACRONODE", keys = "nodeId")
public class MacroNode
{
    @Generatable
    private Long nodeId;

    /**
     * Id of the owning MacroFlowInstance; the instance field holds that object, has no mapping
     * annotation here and is not serialized.
     */
    private Long instanceId;

    @NotSerialized
    private MacroFlowInstance instance;

    /**
     * 流程节点的ID
     */
    private String nodeCode;

    private String nodeName;

    private Integer deptId;

    /**
     * The name is stored beside deptId, so display code such as MacroNodeItem shows it without
     * loading the department.
     */
    private String deptName;

    /**
     * 并行办件流程的步骤
     */
    private Long stepId;

    private Long endStepId;

    /**
     * 部门的公文流程实例
     */
    private Long odInstanceId;

    @ToOne("ODINSTANCEID")
    @NotSerialized
    private OdFlowInstance odFlowInstance;

    private Long receiveId;

    @ToOne("RECEIVEID")
    @NotSerialized
    private ReceiveBase receiveBase;

    private Long sendId;

    @ToOne("SENDID")
    @NotSerialized
    private Send send;

    /**
     * Handling state, shown next to the department name by MacroNodeItem.toString.
     */
    private MacroNodeState state;

    private Date startTime;

    private Date endTime;

    private String operator;

    private String operatorName;

    /**
     * Stored as a clob column, so the opinion's length is not bound by a varchar size.
     */
    @ColumnDescription(type = "clob")
    private String opinion;

    private Long attachmentId;

    public Long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(Long nodeId)
    {
        this.nodeId = nodeId;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public MacroFlowInstance getInstance()
    {
        return instance;
    }

    public void setInstance(MacroFlowInstance instance)
    {
        this.instance = instance;
    }

    public String getNodeCode()
    {
        return nodeCode;
    }

    public void setNodeCode(String nodeCode)
    {
        this.nodeCode = nodeCode;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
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

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public Long getEndStepId()
    {
        return endStepId;
    }

    public void setEndStepId(Long endStepId)
    {
        this.endStepId = endStepId;
    }

    public Long getOdInstanceId()
    {
        return odInstanceId;
    }

    public void setOdInstanceId(Long odInstanceId)
    {
        this.odInstanceId = odInstanceId;
    }

    public OdFlowInstance getOdFlowInstance()
    {
        return odFlowInstance;
    }

    public void setOdFlowInstance(OdFlowInstance odFlowInstance)
    {
        this.odFlowInstance = odFlowInstance;
    }

    public Long getReceiveId()
    {
        return receiveId;
    }

    public void setReceiveId(Long receiveId)
    {
        this.receiveId = receiveId;
    }

    public ReceiveBase getReceiveBase()
    {
        return receiveBase;
    }

    public void setReceiveBase(ReceiveBase receiveBase)
    {
        this.receiveBase = receiveBase;
    }

    public Long getSendId()
    {
        return sendId;
    }

    public void setSendId(Long sendId)
    {
        this.sendId = sendId;
    }

    public Send getSend()
    {
        return send;
    }

    public void setSend(Send send)
    {
        this.send = send;
    }

    public MacroNodeState getState()
    {
        return state;
    }

    public void setState(MacroNodeState state)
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

    public String getOperator()
    {
        return operator;
    }

    public void setOperator(String operator)
    {
        this.operator = operator;
    }

    public String getOperatorName()
    {
        return operatorName;
    }

    public void setOperatorName(String operatorName)
    {
        this.operatorName = operatorName;
    }

    public String getOpinion()
    {
        return opinion;
    }

    public void setOpinion(String opinion)
    {
        this.opinion = opinion;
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
