/*
 * Child row of BatchEndLog pairing one flow instance with an integer state, keyed by logId plus
 * instanceId. BatchCycleEndService gathers these in its instanceOds list and attaches them to the
 * log with setInstanceOds.
 */
package com.jalderia.ods.batchend;

import net.cyan.thunwind.annotation.Entity;

@Entity(table = "ODBATCHENDLOGINSTANCEOD", keys = {"logId", "instanceId"})
public class BatchEndLogInstanceOd
{
    private Long logId;

    private Long instanceId;

    private Integer state;

    public BatchEndLogInstanceOd()
    {
    }

    // Sets only instanceId and state; logId stays null until setLogId is called.
    public BatchEndLogInstanceOd(Long instanceId, Integer state)
    {
        this.instanceId = instanceId;
        this.state = state;
    }

    public Long getLogId()
    {
        return logId;
    }

    public void setLogId(Long logId)
    {
        this.logId = logId;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Integer getState()
    {
        return state;
    }

    public void setState(Integer state)
    {
        this.state = state;
    }
}
