/*
 * Persistent summary remark of a consultation. Its composite key gives one row per pair of macro
 * instance and document flow instance. It holds the summaryRemark part of MacroCollectForm, while
 * MacroCollectAdopt holds the per-department part.
 */
package com.jalderia.ods.macro.collect;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 一个公文流程中征求意见的汇总说明
 */
@Entity(table = "ODMACROCOLLECTSUMMARY", keys = {"instanceId", "odInstanceId"})
public class MacroCollectSummary
{
    private Long instanceId;

    private Long odInstanceId;

    // Bounded by its varchar(4000) column.
    @ColumnDescription(type = "varchar(4000)")
    private String remark;

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Long getOdInstanceId()
    {
        return odInstanceId;
    }

    public void setOdInstanceId(Long odInstanceId)
    {
        this.odInstanceId = odInstanceId;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }
}
