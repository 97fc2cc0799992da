/*
 * Urge settings for one flow instance, stored in ODFLOWURGE with instanceId as the key; the shared
 * urge fields come from OdUrge.
 */
package com.jalderia.ods.urge;

import com.jalderia.ods.flow.OdFlowInstance;

import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 流程督办，一个流程实例最多一条
 */
@Entity(table = "ODFLOWURGE", keys = "instanceId")
public class OdFlowUrge extends OdUrge
{
    /**
     * 督办的流程实例
     */
    private Long instanceId;

    /**
     * Related instance loaded by the ORM through the INSTANCEID column; it is excluded from
     * serialization, so clients see only instanceId.
     */
    @NotSerialized
    @ToOne("INSTANCEID")
    private OdFlowInstance instance;

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public OdFlowInstance getInstance()
    {
        return instance;
    }

    public void setInstance(OdFlowInstance instance)
    {
        this.instance = instance;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality and hash use only instanceId, so two unsaved urges whose ids are both null
        // compare equal.
        return this == o || o instanceof OdFlowUrge && Objects.equals(instanceId, ((OdFlowUrge) o).instanceId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(instanceId);
    }
}
