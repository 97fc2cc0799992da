/*
 * Queries for seals and their departments. Each seal lookup by department returns one DgSeal,
 * taken from results ordered by sealId.
 */
package com.jalderia.thirdparty.digitalgd.seal;

import com.jalderia.platform.organ.Dept;

import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class DgSealDao extends GeneralDao
{
    @LoadByKey
    public abstract DgSeal getSeal(Integer sealId) throws Exception;

    @OQL("select s from DgSeal s where deptId=:1 and use=:2 order by sealId")
    public abstract DgSeal getSealByDeptId(Integer deptId, String use) throws Exception;

    /**
     * Matches a department seal whose use is null or empty, unlike the overload that requires a
     * given use.
     */
    @OQL("select s from DgSeal s where deptId=:1 and (use is null or use='') order by sealId")
    public abstract DgSeal getSealByDeptId(Integer deptId) throws Exception;

    /**
     * Takes the local department id plus the external seal id, not the local key.
     */
    @OQL("select s from DgSeal s where deptId=:1 and gdSealId=:2 order by sealId")
    public abstract DgSeal getSealBySealId(Integer deptId, String sealId) throws Exception;

    @LoadByKey
    public abstract Dept getDept(Integer deptId) throws Exception;

    @OQL("select s from DgSeal s order by s.sealId")
    public abstract List<DgSeal> getSeals() throws Exception;
}
