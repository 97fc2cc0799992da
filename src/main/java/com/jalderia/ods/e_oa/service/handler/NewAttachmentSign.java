/*
 * Attachment signing used when the EOA attachment setting is 1; both lookups go by instance and
 * context only.
 */
package com.jalderia.ods.e_oa.service.handler;

import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;

import java.util.List;

public class NewAttachmentSign implements AttachmentSign
{
    @Override
    public List<AnnexBak> setAnnexBakList(List<AnnexBak> annexBakList, FormBak formBak, Long instanceId, String contextName, EOADao eoaDao)
    {
        // Passes null for step and user, so unlike DefaultAttachmentSign the query is not limited
        // to the form backup's step or user. The caller's list is extended in place.
        annexBakList.addAll(eoaDao.getAnnexBakList(instanceId, null, null, contextName));
        return annexBakList;
    }

    @Override
    public DocumentTextSign setDocumentTextList(FormBak formBak, Long instanceId, String contextName, EOADao eoaDao)
    {
        return eoaDao.getDocumentTextSignByInstanceIdAndUserId(instanceId, null, null, contextName);
    }
}
