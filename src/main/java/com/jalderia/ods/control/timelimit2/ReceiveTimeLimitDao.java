/*
 * Data access for the time-limit reminders. The concrete methods load single entities by key
 * through GeneralDao.load. The abstract methods take their behaviour from the OQL in their
 * annotations, with :n or ?n bound to the n-th argument.
 */
package com.jalderia.ods.control.timelimit2;

import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.flow.OdFlowInstance;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class ReceiveTimeLimitDao extends GeneralDao
{
    public ReceiveTimeLimit getReceiveTimeLimit(Long instanceId) throws Exception
    {
        return load(ReceiveTimeLimit.class, instanceId);
    }

    public OdFlowInstance getOdFlowInstance(Long instanceId) throws Exception
    {
        return load(OdFlowInstance.class, instanceId);
    }

    public ReceiveBase getReceiveBase(Long receiveId) throws Exception
    {
        return load(ReceiveBase.class, receiveId);
    }

    /**
     * Finds the receive record of one document for one department.
     */
    @OQL("select t from ReceiveBase t where documentId=:1 and deptId = :2")
    public abstract ReceiveBase getReceiveBase(Long documentId, Integer deptId) throws Exception;

    /**
     * The service treats a null result as "this reminder tag has not been sent yet for the
     * instance".
     */
    @OQL("select t from TimeLimitRemindRecord t where instanceId = :1 and tag = :2")
    public abstract TimeLimitRemindRecord getTimeLimitRemind(Long instanceId, TimeLimitRemindTag tag)
            throws Exception;

    /**
     * Returns the userId of each step of the instance whose state is in the array. A user may
     * appear once per step, so the service de-duplicates the result.
     */
    @OQL("select t.userId from com.jalderia.ods.flow.OdFlowStepQ t where instanceId = :1 and state in :2")
    public abstract Collection<Integer> getUserIdByInstanceId(Long instanceId, int[] states) throws Exception;

    /**
     * A record matches if either its deadline or its warning time is after the given time.
     */
    @OQL("select t from ReceiveTimeLimit t where deadLine > ?1 or warnTime>?1")
    public abstract List<ReceiveTimeLimit> getReceiveTimeLimit(Date time) throws Exception;

    /**
     * Overdue flows: the deadline is before the database's current time but after the cutoff, and
     * the joined instance has state 0.
     */
    @OQL("select t from ReceiveTimeLimit t inner join com.jalderia.ods.flow.OdFlowInstance b on t.instanceId=b.instanceId " +
            "where t.deadLine < sysdate() and t.deadLine > ?1 and b.state =0 ")
    public abstract List<ReceiveTimeLimit> getOverTimeReceive(Date time) throws Exception;
}
