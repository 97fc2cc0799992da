/*
 * Declares the queries for command words, each generated from its OQL string with :1 and :2 bound
 * to the method parameters in order: a bulk toggle of the active flag, a list of enabled words and
 * a lookup by exact word.
 */
package com.jalderia.ods.formalism.dao;

import com.jalderia.ods.formalism.entity.FormatCommandWord;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 指令性词语Dao
 */
public abstract class CommandWordDao extends GeneralDao {

    //批量启用、禁用
    @OQLUpdate("update com.jalderia.ods.formalism.entity.FormatCommandWord " +
            "set active=:1 where commandWordId in :2")
    public abstract void updateBatchCommandWords(Boolean active, Integer[] commandWordIds) throws Exception;

    /**
     * Only rows with active=1 are returned, so disabled words are left out.
     */
    @OQL("select a from com.jalderia.ods.formalism.entity.FormatCommandWord a where active=1")
    public abstract List<FormatCommandWord> getFormatCommandWords() throws Exception;

    /**
     * 根据word获取数据库中的对象 FormatCommandWord
     * @param word 指令性词语
     * @return 返回表中的对象
     * @throws Exception e
     */
    @OQL("select a from com.jalderia.ods.formalism.entity.FormatCommandWord a where word = :1")
    public abstract FormatCommandWord getFormatCommandWordByWord(String word) throws Exception;
}
