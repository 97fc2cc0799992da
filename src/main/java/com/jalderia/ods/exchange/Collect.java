/*
 * Persistent record of a request for opinions as received by one department, keyed by the
 * receiveId of its ReceiveBase. ExchangeSendService.sendDocument creates one per receiving
 * department when the send type is 征求意见. It sets collectInstanceId and topInstanceId to the
 * sending flow instance and documentId to the sent document. ExchangeReceiveDao lists and counts a
 * sending instance's collects through collectInstanceId and the state of the linked ReceiveBase,
 * while ExchangeDao finds them by topInstanceId.
 */
package com.jalderia.ods.exchange;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.OdFlowInstance;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 征求意见：发给单位的征求意见的接收记录和它的办理流程
 */
@Entity(table = "ODCOLLECT", keys = "receiveId")
public class Collect
{
    private Long receiveId;

    @ToOne("RECEIVEID")
    @NotSerialized
    private ReceiveBase receiveBase;

    /**
     * 最上层的流程实例，如并行办件中发起的公文流程
     */
    private Long topInstanceId;

    /**
     * 接收征求意见的部门，同接收记录的部门
     */
    private Integer deptId;

    /**
     * 发出征求意见的流程实例
     */
    private Long collectInstanceId;

    @ToOne("COLLECTINSTANCEID")
    @NotSerialized
    private OdFlowInstance collectInstance;

    /**
     * 反馈的公文
     */
    private Long documentId;

    @ToOne("DOCUMENTID")
    @NotSerialized
    private OfficeDocument document;

    private Long stepId;

    private Date endTime;

    private boolean urged;

    /**
     * 汇总督办的设置，与接收记录同一主键，没有督办时为空
     */
    @ToOne("RECEIVEID")
    @NotSerialized
    private com.jalderia.ods.urge.CollectUrge urge;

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

    public Long getTopInstanceId()
    {
        return topInstanceId;
    }

    public void setTopInstanceId(Long topInstanceId)
    {
        this.topInstanceId = topInstanceId;
    }

    public Long getCollectInstanceId()
    {
        return collectInstanceId;
    }

    /**
     * sendDocument writes the same instance id here and into topInstanceId, so for collects it
     * creates the two values are equal.
     */
    public void setCollectInstanceId(Long collectInstanceId)
    {
        this.collectInstanceId = collectInstanceId;
    }

    public OdFlowInstance getCollectInstance()
    {
        return collectInstance;
    }

    public void setCollectInstance(OdFlowInstance collectInstance)
    {
        this.collectInstance = collectInstance;
    }

    public Long getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(Long documentId)
    {
        this.documentId = documentId;
    }

    public OfficeDocument getDocument()
    {
        return document;
    }

    public void setDocument(OfficeDocument document)
    {
        this.document = document;
    }

    public Long getStepId()
    {
        return stepId;
    }

    /**
     * sendDocument fills this with the stepId it was given for the send.
     */
    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public com.jalderia.ods.urge.CollectUrge getUrge()
    {
        return urge;
    }

    public void setUrge(com.jalderia.ods.urge.CollectUrge urge)
    {
        this.urge = urge;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    /**
     * sendDocument sets this to the receiving department, the same value it stores in the
     * ReceiveBase's deptId; keep the two equal when changing either.
     */
    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public boolean isUrged()
    {
        return urged;
    }

    public void setUrged(boolean urged)
    {
        this.urged = urged;
    }
}
