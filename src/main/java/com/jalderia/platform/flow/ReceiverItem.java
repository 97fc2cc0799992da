package com.jalderia.platform.flow;

/**
 * 流程计划中的一个接收者
 */
public class ReceiverItem
{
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
