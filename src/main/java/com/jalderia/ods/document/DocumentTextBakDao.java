/*
 * Data access for saved copies of document text. It offers single loads by id for a backup or for
 * a text, plus getBaks, whose query is taken from its OQL annotation.
 */
package com.jalderia.ods.document;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;

/**
 * 正文备份dao
 *
 */
public abstract class DocumentTextBakDao extends OdDao
{
    public DocumentTextBak getBak(Long bakId)
        throws Exception
    {
        return load(DocumentTextBak.class, bakId);
    }

    public DocumentText getText(Long textId)
            throws Exception
    {
        return load(DocumentText.class, textId);
    }

    /**
     * Lists every backup of one text, newest saveTime first.
     */
    @OQL("select b from DocumentTextBak b where b.textId=:1 order by b.saveTime desc")
    public abstract List<DocumentTextBak> getBaks(Long textId)
            throws Exception;
}
