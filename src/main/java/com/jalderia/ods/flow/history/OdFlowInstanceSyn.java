/*
 * Entity for ODFLOWINSTANCESYN keyed by instanceId, so each flow instance appears at most once,
 * paired with a year value.
 */
package com.jalderia.ods.flow.history;

import net.cyan.thunwind.annotation.Entity;

/**
 * 等待同步到历史年度表的流程实例
 */
@Entity(table = "ODFLOWINSTANCESYN", keys = "instanceId")
public class OdFlowInstanceSyn
{
    private Long instanceId;

    private Integer year;

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Integer getYear()
    {
        return year;
    }

    public void setYear(Integer year)
    {
        this.year = year;
    }
}
