/*
 * Holds the data of one union handling record (办理) in ODUNIONDEAL, with the same step and
 * topInstanceId fields as Union. It is keyed by the receiveId of its ReceiveBase, which is copied
 * in rather than generated and then used to load receiveBase. The class only stores and returns
 * values.
 */
package com.jalderia.ods.exchange;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 联合发文的办理：与ReceiveBase共用receiveId
 */
@Entity(table = "ODUNIONDEAL", keys = "receiveId")
public class UnionDeal
{
    /**
     * Not Generatable: the value comes from a saved ReceiveBase.
     */
    private Long receiveId;

    @ToOne("RECEIVEID")
    @NotSerialized
    private ReceiveBase receiveBase;

    private Long stepId;

    private Long topInstanceId;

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

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public Long getTopInstanceId()
    {
        return topInstanceId;
    }

    public void setTopInstanceId(Long topInstanceId)
    {
        this.topInstanceId = topInstanceId;
    }
}
