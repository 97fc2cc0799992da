/*
 * Queries for the sync: finds a local receive or department by the remote source id and lists
 * backs that still have to be reported.
 */
package com.jalderia.ods.in;

import com.jalderia.ods.exchange.Back;
import com.jalderia.ods.exchange.ExchangeDao;
import com.jalderia.ods.exchange.Receive;
import com.jalderia.platform.organ.Dept;

import java.util.List;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.OQL;

/**
 * 公文相关的Dao
 *
 */
public abstract class OdInterfaceSynDao extends ExchangeDao
{
    /**
     * The remote receive id is stored as a string in sourceId, so callers convert it with
     * toString.
     */
    @GetByField("sourceId")
    public abstract Receive getReceiveBySourceId(String sourceId) throws Exception;

    @GetByField("uuid")
    public abstract Dept getDeptByUUID(String uuid) throws Exception;

    @GetByField("sourceId")
    public abstract Dept getDeptBySourceId(String sourceId) throws Exception;

    /**
     * Picks backs with syned=0 whose receive has a non-empty sourceId without a colon, 300 at a
     * time in backId order; synBacks flags each back it reports, so later calls move on to the
     * rest.
     */
    @OQL("select b from Back b join Receive r on b.receiveId=r.receiveId where b.syned=0 " +
            "and (r.sourceId is not null and r.sourceId<>'' and r.sourceId not  like '%:%') " +
            "order by backId limit 300")
    public abstract List<Back> getSynBacks() throws Exception;


}
