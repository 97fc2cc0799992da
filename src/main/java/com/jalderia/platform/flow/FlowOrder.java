/*
 * Entity stored in table PFFLOWORDER under a generated orderId. It records, for one flow instance
 * and node, a receive position, the receivers, opinions and a parallel-handling mode. Receivers
 * are kept as JSON in a clob. Opinions are stored as one comma-joined string and exposed as an
 * array through getOpinionList and setOpinionList. Equality and hashing depend on orderId alone.
 */
package com.jalderia.platform.flow;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.validate.annotation.MinVal;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Json;

/**
 * 接收顺序
 *
 */
@Entity(table = "PFFLOWORDER", keys = "orderId")
public class FlowOrder
{
    /**
     * Key generated with a length of 12.
     */
    @Generatable(length = 12)
    private Long orderId;

    @ColumnDescription(type = "number(12)")
    private Long instanceId;

    @ColumnDescription(type = "varchar(250)")
    private String nodeName;

    @ColumnDescription(type = "varchar(250)")
    private String nodeId;

    /**
     * Must be present and at least 1.
     */
    @ColumnDescription(type = "number(6)")
    @MinVal("1")
    @Require
    private Integer orderIndex;

    /**
     * The list is written as a JSON string into the clob column and read back into ReceiverItem
     * objects.
     */
    @Json(serializeType = String.class)
    @ColumnDescription(type = "clob")
    private List<ReceiverItem> receiver;

    /**
     * Raw comma-joined storage behind getOpinionList and setOpinionList.
     */
    @ColumnDescription(type = "varchar(4000)")
    @NotSerialized
    private String opinions;

    /**
     * Required; getParallelName recognises the keys none, user and dept.
     */
    @ColumnDescription(type = "varchar(250)")
    @Require
    private String parallel;

    @ColumnDescription(type = "number(13)")
    private Long createStepId;

    public Long getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Long orderId)
    {
        this.orderId = orderId;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public String getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(String nodeId)
    {
        this.nodeId = nodeId;
    }

    public Integer getOrderIndex()
    {
        return orderIndex;
    }

    public void setOrderIndex(Integer orderIndex)
    {
        this.orderIndex = orderIndex;
    }

    public List<ReceiverItem> getReceiver()
    {
        return receiver;
    }

    public void setReceiver(List<ReceiverItem> receiver)
    {
        this.receiver = receiver;
    }

    public String getReceiverName()
    {
        List<ReceiverItem> receiver = getReceiver();
        // Null when there is no receiver list; otherwise the names are joined by commas, so
        // receivers A and B give "A,B".
        if (receiver == null)
            return null;

        return StringUtils.concat(receiver, ReceiverItem::getReceiverName, ",");
    }

    public String getOpinions()
    {
        return opinions;
    }

    public void setOpinions(String opinions)
    {
        this.opinions = opinions;
    }

    public String[] getOpinionList()
    {
        // Null or empty storage yields null rather than an empty array; "a,b" gives ["a","b"], and
        // because String.split drops trailing empty parts, "a,," gives ["a"].
        return StringUtils.isEmpty(opinions) ? null : opinions.split(",");
    }

    public void setOpinionList(String[] opinionList)
    {
        // A null array stores "" rather than null, so getOpinionList then returns null.
        if (opinionList == null)
            this.opinions = "";
        else
            this.opinions = StringUtils.concat(opinionList, ",");
    }

    public String getParallel()
    {
        return parallel;
    }

    public void setParallel(String parallel)
    {
        this.parallel = parallel;
    }

    public String getParallelName()
    {
        if (parallel != null)
        {
            // Maps a stored mode key to its display text; null or an unrecognised key falls
            // through to an empty string.
            switch (parallel)
            {
                case "none":
                    return "竞争上岗";

                case "user":
                    return "并行处理";

                case "dept":
                    return "同科室竞争上岗，不同科室并行处理";
            }
        }
        return "";
    }

    public Long getCreateStepId()
    {
        return createStepId;
    }

    public void setCreateStepId(Long createStepId)
    {
        this.createStepId = createStepId;
    }

    /**
     * Two orders are equal when their orderIds match, whatever their other fields hold; orderId
     * must be assigned before comparing, and hashCode uses the same field so the two stay
     * consistent.
     */
    public boolean equals(Object object)
    {
        if (this == object)
            return true;

        if (!(object instanceof FlowOrder))
            return false;

        FlowOrder flowOrder = (FlowOrder) object;

        return orderId.equals(flowOrder.orderId);
    }

    @Override
    public int hashCode()
    {
        return orderId.hashCode();
    }
}
