/*
 * Data access for area department backups: it loads one backup by its key, and it lists the ids of
 * backups whose synFlag is null or zero.
 */
package com.jalderia.ods.bak;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class OdAreaDeptBakDao extends GeneralDao
{
    public OdAreaDeptBak getOdAreaDeptBak(Integer backId)throws Exception
    {
        return load(OdAreaDeptBak.class, backId);
    }

    @OQL("select backId from OdAreaDeptBak where (synFlag is null or synFlag = 0)")
    public abstract List<Integer> getBakIdsBySynFlag();
}
