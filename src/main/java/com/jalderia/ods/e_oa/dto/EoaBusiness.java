/*
 * Holds one configured approval business: the business model id plus the node and action used to
 * send the started flow on. It is a plain holder, and every field stays null until set.
 */
package com.jalderia.ods.e_oa.dto;

/**
 * 配置的电子签批业务：业务建模id，以及iPad发起流程后发送到的节点和动作
 */
public class EoaBusiness
{
    /**
     * 业务建模id
     */
    private Integer businessId;

    /**
     * 发送到的下一个节点
     */
    private String nodeId;

    /**
     * 发送使用的动作
     */
    private String actionId;

    public Integer getBusinessId()
    {
        return businessId;
    }

    public void setBusinessId(Integer businessId)
    {
        this.businessId = businessId;
    }

    public String getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(String nodeId)
    {
        this.nodeId = nodeId;
    }

    public String getActionId()
    {
        return actionId;
    }

    public void setActionId(String actionId)
    {
        this.actionId = actionId;
    }
}
