/*
 * Persistent record of whether one department's reply to a consultation was adopted, with an
 * explanation. The composite key of macro instance, document flow instance and receive record
 * allows one row per reply. The three-argument constructor fills only that key.
 */
package com.jalderia.ods.macro.collect;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 征求意见的一个部门的意见是否采纳及说明
 */
@Entity(table = "ODMACROCOLLECTADOPT", keys = {"instanceId", "odInstanceId", "receiveId"})
public class MacroCollectAdopt
{
    private Long instanceId;

    private Long odInstanceId;

    private Long receiveId;

    /**
     * 采纳情况
     */
    private Integer adoption;

    // Explanation bounded by its varchar(4000) column.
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

    public Long getReceiveId()
    {
        return receiveId;
    }

    public void setReceiveId(Long receiveId)
    {
        this.receiveId = receiveId;
    }

    public Integer getAdoption()
    {
        return adoption;
    }

    public void setAdoption(Integer adoption)
    {
        this.adoption = adoption;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public MacroCollectAdopt()
    {
    }

    // Sets only the three key columns; adoption and remark stay null.
    public MacroCollectAdopt(Long instanceId, Long odInstanceId, Long receiveId)
    {
        this.instanceId = instanceId;
        this.odInstanceId = odInstanceId;
        this.receiveId = receiveId;
    }
}
