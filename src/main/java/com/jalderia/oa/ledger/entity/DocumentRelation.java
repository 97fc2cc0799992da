/*
 * Ties one ledger to one step of a document workflow instance, stored in OALEDGERDOCUMENT under
 * its own generated drId. ledgerId names the owning Ledger. instanceId, a Long, and stepId, text
 * of up to 50 characters, together locate the workflow step. type and name hold the item's type
 * and title as plain text in this row, and time records when the link was made. Because the key is
 * drId alone, linking the same step to the same ledger twice gives two separate rows.
 */
package com.jalderia.oa.ledger.entity;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 台账关联的办件：一个公文流程实例里的一个步骤
 */
@Entity(table = "OALEDGERDOCUMENT", keys = "drId")
public class DocumentRelation
{
    @Generatable(length = 9)
    private Integer drId;

    /**
     * 所属台账
     */
    private Integer ledgerId;

    /**
     * 公文流程实例
     */
    private Long instanceId;

    /**
     * 流程步骤
     */
    @ColumnDescription(type = "varchar(50)")
    private String stepId;

    /**
     * 办件类型
     */
    @ColumnDescription(type = "varchar(50)")
    private String type;

    /**
     * 办件名称
     */
    @ColumnDescription(type = "varchar(500)")
    private String name;

    /**
     * 关联时间
     */
    private Date time;

    public Integer getDrId()
    {
        return drId;
    }

    public void setDrId(Integer drId)
    {
        this.drId = drId;
    }

    public Integer getLedgerId()
    {
        return ledgerId;
    }

    public void setLedgerId(Integer ledgerId)
    {
        this.ledgerId = ledgerId;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public String getStepId()
    {
        return stepId;
    }

    public void setStepId(String stepId)
    {
        this.stepId = stepId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }
}
