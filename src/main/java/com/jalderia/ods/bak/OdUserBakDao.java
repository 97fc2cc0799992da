/*
 * Data access for backup records: two lookups load an OdUserBak or an OdFlowInstance by id through
 * the inherited load, and one query lists flow instance ids for the given receivers within a
 * receive-time window.
 */
package com.jalderia.ods.bak;

import com.jalderia.ods.flow.OdFlowInstance;

import java.sql.Date;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class OdUserBakDao extends GeneralDao
{
    public OdUserBak getOdUserBak(Long backId) throws Exception
    {
        return load(OdUserBak.class, backId);
    }

    public OdFlowInstance getOdFlowInstance(Long instanceId) throws Exception
    {
        return load(OdFlowInstance.class, instanceId);
    }

    /**
     * The window is half-open, [lower, upper); grouping returns each instance once, ordered by its
     * earliest start time.
     */
    @OQL("select s.instanceId from SystemFlowStep s join OdFlowInstance i on s.instanceId=i.instanceId " +
            "where s.receiver in :1 and s.receiveTime>=:2 and s.receiveTime<:3 " +
            "group by s.instanceId order by min(i.startTime)")
    public abstract List<Long> getInstanceIds(List<String> receivers, Date receiveTimeLower, Date receiveTimeUpper);
}
