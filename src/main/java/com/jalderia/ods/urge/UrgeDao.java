/*
 * Data access for urges and the records they point to. The abstract methods carry thunwind
 * annotations: the LoadByKey methods fetch single instances, urges, receive records and collects
 * by key, and two OQL queries join urges to their instance or collect. Those queries keep only
 * records still flagged urged and in the given states. The two public helpers fix the states used
 * for each kind of urge.
 */
package com.jalderia.ods.urge;

import com.jalderia.ods.exchange.Collect;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 公文督办的数据库操作
 */
public abstract class UrgeDao extends GeneralDao
{
    @LoadByKey
    public abstract OdFlowInstance getInstance(Long instanceId) throws Exception;

    @LoadByKey
    public abstract OdFlowUrge getFlowUrge(Long instanceId) throws Exception;

    @LoadByKey
    public abstract CollectUrge getCollectUrge(Long receiveId) throws Exception;

    @LoadByKey
    public abstract ReceiveBase getReceiveBase(Long receiveId) throws Exception;

    @LoadByKey
    public abstract Collect getCollect(Long receiveId) throws Exception;

    /**
     * 接收记录启动的流程实例
     */
    @OQL("select i from OdFlowInstance i where receiveId=:1 order by startTime desc limit 1")
    public abstract OdFlowInstance getOdFlowInstanceByReceiveId(Long receiveId) throws Exception;

    /**
     * Joins each flow urge to its instance and keeps only those whose instance is in the given
     * state and still flagged urged; an urge row whose instance flag is cleared drops out.
     */
    @OQL("select u from OdFlowUrge u, OdFlowInstance i where u.instanceId=i.instanceId and i.state=:1 " +
            "and i.urged=true")
    public abstract List<OdFlowUrge> getFlowUrges(OdFlowInstanceState state) throws Exception;

    /**
     * Same pattern for collect urges: the collect must be flagged urged and its receive record
     * must be in one of the given states.
     */
    @OQL("select u from CollectUrge u, Collect c where u.receiveId=c.receiveId and c.urged=true " +
            "and c.receiveBase.state in :1")
    public abstract List<CollectUrge> getCollectUrges(Collection<ReceiveState> states) throws Exception;

    /**
     * 仍需提醒的流程督办：流程未办结且处于督办状态
     */
    public List<OdFlowUrge> getShouldRemindFlowUrges() throws Exception
    {
        return getFlowUrges(OdFlowInstanceState.unclosed);
    }

    /**
     * 仍需提醒的汇总督办：汇总件处于督办状态且未办结
     */
    public List<CollectUrge> getShouldRemindCollectUrges() throws Exception
    {
        // Receive records in any state other than these three are left out.
        return getCollectUrges(Arrays.asList(ReceiveState.noAccepted, ReceiveState.accepted, ReceiveState.flowing));
    }
}
