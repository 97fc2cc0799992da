/*
 * Reads notice texts for the desktop for a set of departments, for all department notices, or for
 * one user. Each list is ordered by orderId and then placardId.
 */
package com.jalderia.platform.desktop;

import java.util.Collection;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 桌面公告牌的数据访问
 *
 */
public abstract class PlacardDao extends GeneralDao
{
    public PlacardDao()
    {
    }

    /**
     * 发给这些部门的公告内容，部门为null时不限部门
     *
     * @param deptIds 部门id
     * @return 公告内容
     * @throws Exception 数据库异常
     */
    public List<String> getPlacards(Collection<Integer> deptIds) throws Exception
    {
        // A null collection means no department restriction and selects every notice that has a
        // department. An empty collection still goes to the in-query.
        return deptIds == null ? getAllDeptPlacards() : getDeptPlacards(deptIds);
    }

    @OQL("select p.content from Placard p where p.deptId in :1 order by p.orderId, p.placardId")
    public abstract List<String> getDeptPlacards(Collection<Integer> deptIds) throws Exception;

    /**
     * Notices addressed to users are excluded, because their deptId is null.
     */
    @OQL("select p.content from Placard p where p.deptId is not null order by p.orderId, p.placardId")
    public abstract List<String> getAllDeptPlacards() throws Exception;

    /**
     * Only notices addressed directly to this user are returned.
     */
    @OQL("select p.content from Placard p where p.userId = :1 order by p.orderId, p.placardId")
    public abstract List<String> getUserPlacards(Integer userId) throws Exception;
}
