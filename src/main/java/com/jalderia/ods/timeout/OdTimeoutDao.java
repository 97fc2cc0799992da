package com.jalderia.ods.timeout;

import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;

import java.util.Date;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 超时检查的查询
 */
public abstract class OdTimeoutDao extends GeneralDao
{
    /**
     * 办理期限在一段时间内到期的处于某种状态的流程实例
     */
    @OQL("select i from OdFlowInstance i where state=:1 and deadline>:2 and deadline<=:3")
    public abstract List<OdFlowInstance> getTimeoutInstances(OdFlowInstanceState state, Date from, Date to)
            throws Exception;

    /**
     * 接收期限在一段时间内到期的处于某些状态的接收记录
     */
    @OQL("select r from ReceiveBase r where state in :1 and deadline>:2 and deadline<=:3")
    public abstract List<ReceiveBase> getTimeoutReceives(List<ReceiveState> states, Date from, Date to)
            throws Exception;
}
