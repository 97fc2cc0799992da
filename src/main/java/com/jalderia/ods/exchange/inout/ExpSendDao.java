/*
 * An abstract DAO whose two lookups are declared only through OQL queries. Each query takes the
 * document id as positional parameter ?1.
 */
package com.jalderia.ods.exchange.inout;

import com.jalderia.ods.flow.SendFlowInstance;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class ExpSendDao extends GeneralDao
{

    /**
     * The subquery collects every flow instance of the document, and the outer query returns their
     * system-flow body id as a single Long.
     */
    @OQL("select bodyId from OdSystemFlowInstance where instanceId in ( select instanceId from OdFlowInstance o where o.documentId = ?1)")
    public abstract Long getBodyIdByDocumentId(Long documentId) throws Exception;

    /**
     * Despite the method name, this returns the whole SendFlowInstance entity for the document,
     * not an id.
     */
    @OQL("select s from SendFlowInstance s where s.documentId = ?1")
    public abstract SendFlowInstance getSendInstanceIdByDocumentId(Long documentId) throws Exception;
}
