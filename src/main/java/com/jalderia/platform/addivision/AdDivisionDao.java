/*
 * Data access for administrative divisions: lookup by id or by code, and a listing of a division's
 * children ordered by code and then id.
 */
package com.jalderia.platform.addivision;

import java.util.List;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 行政区划的数据访问
 *
 */
public abstract class AdDivisionDao extends GeneralDao
{
    public AdDivisionDao()
    {
    }

    @LoadByKey
    public abstract AdDivision getAdDivision(Integer divisionId) throws Exception;

    /**
     * Finds a division by its indexed divisionCode column.
     */
    @GetByField("divisionCode")
    public abstract AdDivision getAdDivisionByCode(String divisionCode) throws Exception;

    /**
     * 一个区划的下级区划，按代码排序
     */
    @OQL("select d from AdDivision d where d.parentDivisionId = :1 and d.divisionId <> 0 " +
            "order by d.divisionCode, d.divisionId")
    public abstract List<AdDivision> getAdDivisions(Integer parentDivisionId) throws Exception;

    /**
     * 第一级区划，如省
     */
    public List<AdDivision> getFirstLevelDivisions() throws Exception
    {
        // Passes 0, the root id; the query's divisionId <> 0 keeps the root itself out of the list
        // even if its own parent id is 0.
        return getAdDivisions(0);
    }
}
