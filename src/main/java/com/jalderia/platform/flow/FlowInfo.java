/*
 * Holds one version of a flow definition as a row of PFFLOWINFO keyed by flowId. It only stores
 * values through getters and setters, and the node graph lives as text in nodes.
 */
package com.jalderia.platform.flow;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 流程定义：名称、标记、所属部门和节点。
 * 节点每行一个，格式为“节点ID:节点名称:后续节点ID,...”，第一行的节点为开始节点
 */
@Entity(table = "PFFLOWINFO", keys = "flowId")
public class FlowInfo
{
    /**
     * Marked generatable, so a new definition can be saved without setting it.
     */
    @Generatable
    private Integer flowId;

    /**
     * 同一流程的各个版本共用的ID
     */
    private Integer ieFlowId;

    /**
     * Each version is its own row with its own flowId, and ieFlowId groups the versions.
     */
    private Integer version;

    private String flowName;

    /**
     * 流程标记，如send、receive、macro
     */
    private String flowTag;

    private Integer deptId;

    /**
     * Stored as a text column. For example, the lines "a:Draft:b,c", "b:Check:" and "c:Sign:" make
     * a the start node, with b and c following it.
     */
    @ColumnDescription(type = "text")
    private String nodes;

    /**
     * A primitive boolean defaults to false, so a new definition starts unpublished.
     */
    private boolean published;

    /**
     * Nothing here sets it; callers must fill it in when they change the definition.
     */
    private Date updateTime;

    public Integer getFlowId()
    {
        return flowId;
    }

    public void setFlowId(Integer flowId)
    {
        this.flowId = flowId;
    }

    public Integer getIeFlowId()
    {
        return ieFlowId;
    }

    public void setIeFlowId(Integer ieFlowId)
    {
        this.ieFlowId = ieFlowId;
    }

    public Integer getVersion()
    {
        return version;
    }

    public void setVersion(Integer version)
    {
        this.version = version;
    }

    public String getFlowName()
    {
        return flowName;
    }

    public void setFlowName(String flowName)
    {
        this.flowName = flowName;
    }

    public String getFlowTag()
    {
        return flowTag;
    }

    public void setFlowTag(String flowTag)
    {
        this.flowTag = flowTag;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getNodes()
    {
        return nodes;
    }

    public void setNodes(String nodes)
    {
        this.nodes = nodes;
    }

    public boolean isPublished()
    {
        return published;
    }

    public void setPublished(boolean published)
    {
        this.published = published;
    }

    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }
}
