/*
 * Reads the attachment and text-signature snapshots recorded for one step of a flow instance in a
 * given context, newest first.
 */
package com.jalderia.ods.e_oa.dao;

import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class QuerySignDao extends GeneralDao
{

    /**
     * Every attachment snapshot of the step, newest first.
     */
    @OQL("select t from AnnexBak t where instanceId = ?1 and stepId = ?2 and contextName = ?3 order by writeTime desc")
    public abstract List<AnnexBak> getAnnexBakByStepId(Long instanceId,Long stepId,String contextName);

    /**
     * Same filters and order for text signatures, declared with a single result.
     */
    @OQL("select t from DocumentTextSign t where instanceId = ?1 and stepId = ?2 and contextName = ?3 order by writeTime desc")
    public abstract DocumentTextSign getDocumentTextSignByStepId(Long instanceId,Long stepId,String contextName);
}
