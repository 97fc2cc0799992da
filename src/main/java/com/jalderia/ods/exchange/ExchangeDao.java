/*
 * Abstract data access for document exchange whose methods have no bodies: each @LoadByKey method
 * loads one entity by its key, and each @OQL method runs its query with the arguments bound to :1,
 * :2 and :3 in order. It extends OdDao.
 */
package com.jalderia.ods.exchange;

import com.jalderia.ods.document.OdDao;

import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;

/**
 * 公文交换的存储：接收记录、收文、征求意见、联合发文和发文记录
 */
public abstract class ExchangeDao extends OdDao
{
    @LoadByKey
    public abstract ReceiveBase getReceiveBase(Long receiveId) throws Exception;

    @LoadByKey
    public abstract Receive getReceive(Long receiveId) throws Exception;

    @LoadByKey
    public abstract Collect getCollect(Long receiveId) throws Exception;

    @LoadByKey
    public abstract Union getUnion(Long receiveId) throws Exception;

    @LoadByKey
    public abstract UnionDeal getUnionDeal(Long receiveId) throws Exception;

    @LoadByKey
    public abstract Send getSend(Long sendId) throws Exception;

    /**
     * This query has no type filter and no ordering, so it returns every receive of the document
     * for all departments and types.
     */
    @OQL("select r from ReceiveBase r where documentId=:1")
    public abstract List<ReceiveBase> getReceivesByDocumentId(Long documentId);

    /**
     * sendDocument skips a department whenever this returns anything, so it never adds a second
     * receive of the same type for the same department and document; sendTime order puts the
     * earliest first.
     */
    @OQL("select r from ReceiveBase r where r.documentId=:1 and r.type=:2 and r.deptId=:3 order by r.sendTime")
    public abstract List<ReceiveBase> getReceivesByDocumentIdAndDeptId(Long documentId, ReceiveType type, Integer deptId)
            throws Exception;

    @OQL("select c from Collect c where c.topInstanceId = :1")
    public abstract List<Collect> getCollectsByTopInstanceId(Long topInstanceId) throws Exception;

    /**
     * Descending sendTime with limit 1 picks the latest send of the document.
     */
    @OQL("select s from Send s where s.documentId=:1 order by s.sendTime desc limit 1")
    public abstract Send getSendByDocumentId(Long documentId) throws Exception;

    /**
     * Same latest-first pick as getSendByDocumentId, but across every receive type for one
     * department.
     */
    @OQL("select r from ReceiveBase r where r.documentId=:1 and r.deptId=:2 order by r.sendTime desc limit 1")
    public abstract ReceiveBase getReceiveByDocumentIdAndDeptId(Long documentId, Integer deptId) throws Exception;
}
