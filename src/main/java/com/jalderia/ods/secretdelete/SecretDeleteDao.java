/*
 * Declares the lookups and bulk deletes used to purge a document's flow, send and receive records.
 * Each delete removes the rows of one entity that match the given id. The two selects find the
 * flow instances of a receive and the receives of a document, so callers can cascade through them.
 * Each query binds its first argument as :1.
 */
package com.jalderia.ods.secretdelete;

import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.flow.OdFlowInstance;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class SecretDeleteDao extends GeneralDao
{
    /**
     * These four deletes keyed by instanceId are run together by insDelete, after the flow
     * instance entity itself is removed.
     */
    @OQLUpdate("delete from OdSystemFlowInstance where instanceId=:1")
    public abstract void deleteOdSystemFlowInstance(Long instanceId) throws Exception;

    @OQLUpdate("delete from OdFlowInstanceQ where instanceId=:1")
    public abstract void deleteOdFlowInstanceQ(Long instanceId) throws Exception;

    @OQLUpdate("delete from OdFlowStepQ where instanceId=:1")
    public abstract void deleteOdFlowStepQ(Long instanceId) throws Exception;

    @OQLUpdate("delete from OdSystemFlowStep where instanceId=:1")
    public abstract void deleteOdSystemFlowStep(Long instanceId) throws Exception;

    /**
     * Feeds recDelete, which deletes every flow instance started from a receive before the receive
     * itself.
     */
    @OQL("select i from OdFlowInstance i where receiveId=:1")
    public abstract List<OdFlowInstance> getInstanceByReceive(Long receiveId) throws Exception;

    @OQLUpdate("delete from com.jalderia.ods.exchange.Back where receiveId=:1")
    public abstract void deleteBack(Long receiveId) throws Exception;

    @OQLUpdate("delete from com.jalderia.ods.exchange.Receive where receiveId=:1")
    public abstract void deleteReceive(Long receiveId) throws Exception;

    /**
     * Feeds senDelete, which deletes every receive of a sent document first.
     */
    @OQL("select r from ReceiveBase r where documentId=:1")
    public abstract List<ReceiveBase> getReceiveBaseByDocument(Long documentId) throws Exception;

    @OQLUpdate("delete from SendFlowInstance where documentId=:1")
    public abstract void deleteSendFlowInstance(Long documentId) throws Exception;
}
