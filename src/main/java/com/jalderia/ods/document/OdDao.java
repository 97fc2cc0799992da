package com.jalderia.ods.document;

import java.io.InputStream;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 公文和正文的存储
 */
public abstract class OdDao extends GeneralDao
{
    @LoadByKey
    public abstract OfficeDocument getDocument(Long documentId) throws Exception;

    @LoadByKey
    public abstract DocumentText getDocumentText(Long textId) throws Exception;

    /**
     * The body of a text, read again from the store when the loaded text holds none.
     */
    public InputStream getDocumentTextBody(DocumentText text) throws Exception
    {
        // A body already present is returned as is; otherwise the row is loaded again by id,
        // giving null if it is gone or has no body.
        if (text.getTextBody() != null)
            return text.getTextBody();

        DocumentText stored = getDocumentText(text.getTextId());
        return stored == null ? null : stored.getTextBody();
    }
}
