/*
 * Declares the queries for sensitive words, each generated from its OQL string with :1 and :2
 * bound to the method parameters in order. Unlike the command-word queries, both the list and the
 * lookup filter by SensitiveWordType, so a word stored under one type is not found when querying
 * another.
 */
package com.jalderia.ods.formalism.dao;

import com.jalderia.ods.formalism.entity.FormatSensitiveWord;
import com.jalderia.ods.formalism.entity.SensitiveWordType;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 敏感词Dao
 */
public abstract class SensitiveWordDao extends GeneralDao {

    //批量启用、禁用
    @OQLUpdate("update com.jalderia.ods.formalism.entity.FormatSensitiveWord " +
            "set active=:1 where sensitiveWordId in :2")
    public abstract void updateBatchSensitiveWords(Boolean active, Long[] sensitiveWordIds) throws Exception;

    /**
     * Only enabled words (active=1) of the given type are returned.
     */
    @OQL("select a from com.jalderia.ods.formalism.entity.FormatSensitiveWord a where active=1 and sensitiveWordType = :1")
    public abstract List<FormatSensitiveWord> getFormatSensitiveWords(SensitiveWordType sensitiveWordType) throws Exception;

    /**
     * 根据类型和word获取数据库中的对象 FormatSensitiveWord
     * @param sensitiveWordType 敏感词类型
     * @param word 敏感词
     * @return 返回表中的对象
     * @throws Exception e
     */
    @OQL("select a from com.jalderia.ods.formalism.entity.FormatSensitiveWord a where sensitiveWordType = :1 and word = :2")
    public abstract FormatSensitiveWord getFormatSensitiveWordByWord(SensitiveWordType sensitiveWordType,String word) throws Exception;
}
