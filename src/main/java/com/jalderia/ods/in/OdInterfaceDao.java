/*
 * Declares the database queries that look up pending receives, cancelled receive ids, documents,
 * departments and users. The OQL methods take a department id collection and a row limit, and the
 * loader methods fetch single entities by key or by uuid.
 */
package com.jalderia.ods.in;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.Receive;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.util.Collection;
import java.util.List;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 公文相关的Dao
 *
 */
public abstract class OdInterfaceDao extends GeneralDao
{
    /**
     * Picks receives of the given departments with syned=0 and state 0, ordered by receiveId,
     * returning at most count rows of ReceiveBase together with document and text.
     */
    @OQL("select r.receiveBase,[r.receiveBase.document],[r.receiveBase.document.text] from Receive r " +
            "where r.receiveBase.deptId in ?1 and syned=0 and receiveBase.state=0 " +
            "order by r.receiveId limit :2")
    public abstract List<ReceiveBase> getReceives(Collection<Integer> deptIds, Integer count) throws Exception;

    /**
     * Picks ids of receives in states 5 or 6 whose syned1 is 0 or null; a null flag counts as not
     * yet synced.
     */
    @OQL("select r.receiveId from Receive r where r.receiveBase.deptId in ?1 " +
            "and (syned1=0 or syned1 is null) and receiveBase.state in (5,6) " +
            "order by r.receiveId limit :2")
    public abstract List<Long> getCancelReceiveIds(Collection<Integer> deptIds, Integer count) throws Exception;

    @LoadByKey
    public abstract Receive getReceive(Long receiveId) throws Exception;

    @LoadByKey
    public abstract ReceiveBase getReceiveBase(Long receiveBaseId) throws Exception;

    @LoadByKey
    public abstract OfficeDocument getDocument(Long documentId) throws Exception;

    /**
     * Looks up by the uuid field rather than the key.
     */
    @GetByField("uuid")
    public abstract Dept getDeptByUUID(String uuid) throws Exception;

    @GetByField("uuid")
    public abstract User getUserByUUID(String uuid) throws Exception;

    @LoadByKey
    public abstract Dept getDept(Integer deptId) throws Exception;
}
