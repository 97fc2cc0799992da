/*
 * Default attachment signing, which narrows both lookups to the step and user recorded in the form
 * backup.
 */
package com.jalderia.ods.e_oa.service.handler;

import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;

import java.util.List;

public class DefaultAttachmentSign implements AttachmentSign
{
    @Override
    public List<AnnexBak> setAnnexBakList(List<AnnexBak> annexBakList, FormBak formBak, Long instanceId, String contextName, EOADao eoaDao)
    {
        // Appends to the caller's list and returns that same list, so entries already in it stay
        // ahead of the loaded ones.
        annexBakList.addAll(eoaDao.getAnnexBakList(instanceId, formBak.getStepId(), formBak.getUserId(), contextName));
        return annexBakList;
    }

    @Override
    public DocumentTextSign setDocumentTextList(FormBak formBak, Long instanceId, String contextName, EOADao eoaDao)
    {
        return eoaDao.getDocumentTextSignByInstanceIdAndUserId(instanceId, formBak.getStepId(), formBak.getUserId(), contextName);
    }
}
