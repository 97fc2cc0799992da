/*
 * Persistent record for one flow's time limit, keyed by instanceId in table ODRECEIVETIMELIMIT. It
 * holds the deadline, an early-warning time and the current stage. ReceiveTimeLimitService
 * schedules one reminder job at warnTime and another at deadLine for each record.
 */
package com.jalderia.ods.control.timelimit2;

import com.jalderia.ods.flow.OdFlowInstance;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 单个流程的时限信息
 *
 */
@Entity(table = "ODRECEIVETIMELIMIT", keys = "instanceId")
public class ReceiveTimeLimit
{
    /**
     * 流程的id
     */
    private Long instanceId;

    /**
     * 流程
     */
    private OdFlowInstance instance;

    /**
     * 办结时限
     */
    private Date deadLine;

    /**
     * 提前提醒时间
     */
    private Date warnTime;

    /**
     * 当前所处阶段
     */
    @ColumnDescription(type = "tinyint(1)", nullable = false, defaultValue = "0")
    private TimeLimitState state;

    /**
     * Leaves every field null.
     */
    public ReceiveTimeLimit()
    {
    }

    /**
     * Sets only the id and the two times. instance and state stay null on the object, although the
     * state column defaults to 0 when stored.
     */
    public ReceiveTimeLimit(Long instanceId, Date deadLine, Date warnTime)
    {
        this.instanceId = instanceId;
        this.deadLine = deadLine;
        this.warnTime = warnTime;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    /**
     * Neither constructor fills this field, so it is null unless set explicitly.
     */
    public OdFlowInstance getInstance()
    {
        return instance;
    }

    public void setInstance(OdFlowInstance instance)
    {
        this.instance = instance;
    }

    public Date getDeadLine()
    {
        return deadLine;
    }

    public void setDeadLine(Date deadLine)
    {
        this.deadLine = deadLine;
    }

    public Date getWarnTime()
    {
        return warnTime;
    }

    public void setWarnTime(Date warnTime)
    {
        this.warnTime = warnTime;
    }

    public TimeLimitState getState()
    {
        return state;
    }

    public void setState(TimeLimitState state)
    {
        this.state = state;
    }
}
