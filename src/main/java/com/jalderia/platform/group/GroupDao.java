/*
 * Abstract data access for department groups whose methods are declared by annotation, one loading
 * by key and one by OQL. With deptId 5 and userId 7, the query returns dept 5's shared groups plus
 * user 7's own, never another user's private group.
 */
package com.jalderia.platform.group;

import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 部门组的数据访问
 */
public abstract class GroupDao extends GeneralDao
{
    public GroupDao()
    {
    }

    @LoadByKey
    public abstract DeptGroup getDeptGroup(Integer groupId) throws Exception;

    /**
     * 一个部门中用户可用的部门组：部门共用的组和用户自己的组
     */
    @OQL("select g from DeptGroup g where g.deptId = :1 and (g.userId is null or g.userId = :2) " +
            "order by g.orderId, g.groupId")
    public abstract List<DeptGroup> getDeptGroupsByDept(Integer deptId, Integer userId) throws Exception;
}
