package com.jalderia.ods.dispatch;

import com.jalderia.ods.control.timelimit2.ReceiveTimeLimit;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 限时办文数据同步的查询
 */
public abstract class DispatchRecordDao extends GeneralDao
{
    /**
     * 部门的限时办文记录
     */
    @OQL("select t from ReceiveTimeLimit t inner join com.jalderia.ods.flow.OdFlowInstance b " +
            "on t.instanceId=b.instanceId where b.deptId=:1")
    public abstract List<ReceiveTimeLimit> getReceiveTimeLimits(Integer deptId) throws Exception;

    /**
     * 所有部门的限时办文记录
     */
    @OQL("select t from ReceiveTimeLimit t")
    public abstract List<ReceiveTimeLimit> getAllReceiveTimeLimits() throws Exception;
}
