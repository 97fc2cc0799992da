/*
 * Reads the pending OdFlowInstanceSyn records in instanceId order, at most 5000 per call.
 */
package com.jalderia.ods.flow.history;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 历史流程同步数据库操作
 */
public abstract class HistorySynDao extends GeneralDao
{
    @OQL("select s from OdFlowInstanceSyn s order by instanceId limit 5000")
    public abstract List<OdFlowInstanceSyn> getSyns() throws Exception;
}
