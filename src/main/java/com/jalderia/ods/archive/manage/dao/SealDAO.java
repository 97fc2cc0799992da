/*
 * Declares the two OQL queries on seal records: one lists every seal, the other fetches one seal
 * by sealId, bound to the first argument as :1.
 */
package com.jalderia.ods.archive.manage.dao;

import com.jalderia.ods.archive.manage.entity.Seal;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class SealDAO extends GeneralDao
{
    @OQL("select s from com.jalderia.ods.archive.manage.entity.Seal s")
    public abstract List<Seal> listSeal();

    @OQL("select s from com.jalderia.ods.archive.manage.entity.Seal s where s.sealId = :1 ")
    public abstract Seal findById(Long sealId);
}
