/*
 * Data access for hot words. It loads a department's valid words in display order, flips the valid
 * flag for a set of ids in one update, and loads an office document by key.
 */
package com.jalderia.ods.hotwords;

import com.jalderia.ods.document.OfficeDocument;

import java.util.List;
import java.util.Map;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class HotWordsDao extends GeneralDao
{
    /**
     * Each row is a map whose "wordId" and "word" entries the service reads by those keys; only
     * rows with valid=1 for the given department are returned.
     */
    @OQL("select h.wordId, h.word from com.jalderia.ods.hotwords.HotWords h where h.valid=1 and h.deptId=:1 " +
            " order by orderId")
    public abstract List<Map<String, Object>> queryWords(Integer dept) throws Exception;

    /**
     * A single update for all ids in keys, which sets valid on each of them.
     */
    @OQLUpdate("update com.jalderia.ods.hotwords.HotWords set valid=:1 where wordId in :2")
    public abstract void updateBatchWords(Boolean valid, Long[] keys) throws Exception;

    @LoadByKey
    public abstract OfficeDocument queryDoc(Long doc) throws Exception;
}
