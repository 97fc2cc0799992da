/*
 * Holds the receive-specific details of one receive record in ODRECEIVE, keyed by the same
 * receiveId as a ReceiveBase row, so a ReceiveBase has at most one Receive. The receiveBase
 * reference is loaded by the persistence layer from that shared key and marked NotSerialized, so
 * serialized output carries only the scalar fields. The class has no logic: getters and setters
 * only store and return their fields.
 */
package com.jalderia.ods.exchange;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 收文：接收记录之外的收文信息，与ReceiveBase共用receiveId
 */
@Entity(table = "ODRECEIVE", keys = "receiveId")
public class Receive
{
    /**
     * Not Generatable, unlike ReceiveBase's key, so it must be set to the receiveId of an existing
     * ReceiveBase before this row is saved.
     */
    private Long receiveId;

    /**
     * Loaded through RECEIVEID, this row's own key, so it always points at the ReceiveBase this
     * record extends.
     */
    @ToOne("RECEIVEID")
    @NotSerialized
    private ReceiveBase receiveBase;

    /**
     * 收文编号
     */
    private String serial;

    /**
     * 收文类型
     */
    private Integer receiveTypeId;

    private String sender;

    private String sourceId;

    /**
     * A Long, so null is possible and means no value was stored.
     */
    private Long sourceReceiveId;

    private Long stepId;

    private String message;

    /**
     * Primitive, so a new record starts at false and the getter never returns null.
     */
    private boolean syned;

    /**
     * Primitive like syned, starting at false.
     */
    private boolean syned1;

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

    public String getSerial()
    {
        return serial;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public Integer getReceiveTypeId()
    {
        return receiveTypeId;
    }

    public void setReceiveTypeId(Integer receiveTypeId)
    {
        this.receiveTypeId = receiveTypeId;
    }

    public String getSender()
    {
        return sender;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public void setSourceId(String sourceId)
    {
        this.sourceId = sourceId;
    }

    public Long getSourceReceiveId()
    {
        return sourceReceiveId;
    }

    public void setSourceReceiveId(Long sourceReceiveId)
    {
        this.sourceReceiveId = sourceReceiveId;
    }

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public boolean isSyned()
    {
        return syned;
    }

    public void setSyned(boolean syned)
    {
        this.syned = syned;
    }

    public boolean isSyned1()
    {
        return syned1;
    }

    public void setSyned1(boolean syned1)
    {
        this.syned1 = syned1;
    }
}
