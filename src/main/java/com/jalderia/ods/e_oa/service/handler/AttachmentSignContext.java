/*
 * Chooses an AttachmentSign implementation from the EOA attachment setting and forwards attachment
 * and text-sign lookups to it, passing along the injected EOADao.
 */
package com.jalderia.ods.e_oa.service.handler;

import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.ods.e_oa.service.EoaCommonService;

import java.util.List;

import net.cyan.nest.annotation.Inject;

/**
 * @description: 附件签字上下文对象
 */
public class AttachmentSignContext
{
    @Inject
    private EoaCommonService eoaCommonService;
    @Inject
    private EOADao eoaDao;
    private AttachmentSign attachmentSign;

    /**
     * Reads the setting on every call. A value of 1 selects NewAttachmentSign and any other value
     * selects DefaultAttachmentSign. The result replaces the stored field, including a value given
     * through setAttachmentSign.
     */
    public AttachmentSign getAttachmentSign()
    {
        Integer eoaAttachment = eoaCommonService.getEoaAttachment();
        if(eoaAttachment.equals(1))
            attachmentSign = new NewAttachmentSign();
        else
            attachmentSign = new DefaultAttachmentSign();
        return attachmentSign;
    }

    public void setAttachmentSign(AttachmentSign attachmentSign)
    {
        this.attachmentSign = attachmentSign;
    }

    /**
     * Both delegating methods pick the implementation anew, so a change in the setting takes
     * effect on the next call.
     */
    public List<AnnexBak> setAnnexBakList(List<AnnexBak> annexBakList, FormBak formBak,Long instanceId, String contextName)
    {
        return getAttachmentSign().setAnnexBakList(annexBakList, formBak, instanceId, contextName, eoaDao);
    }

    public DocumentTextSign setDocumentTextList(FormBak formBak, Long instanceId, String contextName)
    {
        return getAttachmentSign().setDocumentTextList(formBak, instanceId, contextName, eoaDao);
    }
}
