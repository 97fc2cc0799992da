/*
 * Serializable entry for one receiver: the receiver as text, a display name and a department id,
 * with no logic.
 */
package com.jalderia.platform.flow;

import java.io.Serializable;

/**
 * 流程计划中的一个接收者
 */
public class ReceiverItem implements Serializable
{
    /**
     * A fixed version keeps serialized entries readable while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String receiver;

    private String receiverName;

    private Integer deptId;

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
}
