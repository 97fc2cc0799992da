/*
 * Entity for a switch job, stored in DTSWITCHJOB and keyed by switchId. It holds a source node and
 * a target node, where id 0 stands for the centre, the departments to move, a state, an error text
 * and its timestamps. The name getters turn the node ids into labels for the list view.
 */
package com.jalderia.distributed;

import com.jalderia.platform.organ.Dept;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ManyToMany;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 切换任务
 */
@Entity(table = "DTSWITCHJOB", keys = "switchId")
public class SwitchJob
{
    /**
     * 切换操作ID
     */
    @Generatable(length = 9)
    private Integer switchId;

    /**
     * 切换操作名称
     */
    @Require
    @ColumnDescription(type = "varchar(250)")
    private String switchName;

    /**
     * 源节点ID，0表示中心节点
     */
    private Integer fromNodeId;

    /**
     * Source node joined by the FROMNODEID column; getFromNodeName and the services read it only
     * when fromNodeId is not 0.
     */
    @NotSerialized
    @ToOne("FROMNODEID")
    private Node fromNode;

    /**
     * 目标节点ID，0表示中心节点
     */
    private Integer toNodeId;

    /**
     * Target node joined by the TONODEID column; it is read only when toNodeId is not 0.
     */
    @NotSerialized
    @ToOne("TONODEID")
    private Node toNode;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 开始时间
     */
    private Date startTime;

    /**
     * 结束时间
     */
    private Date endTime;

    /**
     * The column defaults to 0. SwitchJobCrud sets NOSTARTED on new jobs, and the services then
     * set STARTING, SWITCHING and SUCCESS, or NOSTARTED again when a start is stopped.
     */
    @ColumnDescription(defaultValue = "0")
    private SwitchState state;

    @NotSerialized
    private char[] error;

    /**
     * Departments moved by the switch, kept in the DTSWITCHDEPT link table; finishSwitch takes
     * them off the source node and adds them to the target.
     */
    @NotSerialized
    @ManyToMany(table = "DTSWITCHDEPT")
    private List<Dept> depts;

    public Integer getSwitchId()
    {
        return switchId;
    }

    public void setSwitchId(Integer switchId)
    {
        this.switchId = switchId;
    }

    public String getSwitchName()
    {
        return switchName;
    }

    public void setSwitchName(String switchName)
    {
        this.switchName = switchName;
    }

    public Integer getFromNodeId()
    {
        return fromNodeId;
    }

    public void setFromNodeId(Integer fromNodeId)
    {
        this.fromNodeId = fromNodeId;
    }

    public Node getFromNode()
    {
        return fromNode;
    }

    public void setFromNode(Node fromNode)
    {
        this.fromNode = fromNode;
    }

    public Integer getToNodeId()
    {
        return toNodeId;
    }

    public void setToNodeId(Integer toNodeId)
    {
        this.toNodeId = toNodeId;
    }

    public Node getToNode()
    {
        return toNode;
    }

    public void setToNode(Node toNode)
    {
        this.toNode = toNode;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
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

    public SwitchState getState()
    {
        return state;
    }

    public void setState(SwitchState state)
    {
        this.state = state;
    }

    public char[] getError()
    {
        return error;
    }

    public void setError(char[] error)
    {
        this.error = error;
    }

    public List<Dept> getDepts()
    {
        return depts;
    }

    public void setDepts(List<Dept> depts)
    {
        this.depts = depts;
    }

    /**
     * Label for the list view: null when no source is set, the centre label for id 0, and
     * otherwise the joined node's name, which needs fromNode to be loaded.
     */
    @NotSerialized
    public String getFromNodeName()
    {
        if (fromNodeId == null)
            return null;

        if (fromNodeId == 0)
            return "中心节点";
        else
            return getFromNode().getNodeName();
    }

    /**
     * Same rule as getFromNodeName, applied to the target.
     */
    @NotSerialized
    public String getToNodeName()
    {
        if (toNodeId == null)
            return null;

        if (toNodeId == 0)
            return "中心节点";
        else
            return getToNode().getNodeName();
    }

    /**
     * Jobs are equal by switchId alone, and the id is unboxed here, so a job must have an id
     * before it is compared or hashed.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof SwitchJob)) return false;

        SwitchJob that = (SwitchJob) o;

        return switchId.equals(that.switchId);
    }

    @Override
    public int hashCode()
    {
        return switchId.hashCode();
    }

    /**
     * The job prints as its name.
     */
    @Override
    public String toString()
    {
        return switchName;
    }
}
