/*
 * Contract for loading a flow instance's signed attachment backups and signed document text; each
 * call receives the form backup, whose step and user an implementation may use, and the DAO.
 */
package com.jalderia.ods.e_oa.service.handler;

import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;

import java.util.List;

/**
 * 附件签字接口
 */
public interface AttachmentSign
{
    List<AnnexBak> setAnnexBakList(List<AnnexBak> annexBakList, FormBak formBak, Long instanceId, String contextName, EOADao eoaDao);

    DocumentTextSign setDocumentTextList(FormBak formBak, Long instanceId, String contextName, EOADao eoaDao);
}
