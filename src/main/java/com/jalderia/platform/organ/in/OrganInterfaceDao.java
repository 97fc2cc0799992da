/*
 * Keyset-paged queries behind the organization interface. Each returns the rows after a cursor,
 * ordered by the cursor columns and capped at a count. Department cursors are (updateTime,
 * leftValue, deptId) or (leftValue, deptId); user cursors are (updateTime, userId) or userId.
 * Every form also has a variant limited to a set of department ids.
 */
package com.jalderia.platform.organ.in;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class OrganInterfaceDao extends GeneralDao
{
    /**
     * The row-value comparison returns rows strictly after the tuple, and the later columns break
     * ties. A cursor (t, 5, 9) yields (t, 5, 10) and then (t, 6, 1).
     */
    @OQL("select d from Dept d where (updateTime,leftValue,deptId)>(?1,?2,?3) order by updateTime," +
            "leftValue,deptId limit :4")
    public abstract List<Dept> getDepts(Date updateTime, Integer lastLeftValue,
                                        Integer lastDeptId, Integer count) throws Exception;

    /**
     * Without a time, departments are walked in leftValue and then deptId order.
     */
    @OQL("select d from Dept d where (leftValue,deptId)>(?1,?2) order by leftValue,deptId limit :3")
    public abstract List<Dept> getDepts(Integer lastLeftValue, Integer lastDeptId, Integer count) throws Exception;

    /**
     * Same cursor as the first form, restricted to departments whose id is in the set.
     */
    @OQL("select d from Dept d where (updateTime,leftValue,deptId)>(?1,?2,?3) and deptId in :5 " +
            "order by updateTime,leftValue,deptId limit :4")
    public abstract List<Dept> getDepts(Date updateTime, Integer lastLeftValue,
                                        Integer lastDeptId, Integer count, Collection<Integer> deptIds) throws Exception;

    @OQL("select d from Dept d where (leftValue,deptId)>(?1,?2) and deptId in :4 order by leftValue,deptId limit :3")
    public abstract List<Dept> getDepts(Integer lastLeftValue, Integer lastDeptId, Integer count,
                                        Collection<Integer> deptIds) throws Exception;

    @OQL("select u from User u where (updateTime,userId)>(?1,?2) order by updateTime,userId limit :3 ")
    public abstract List<User> getUsers(Date updateTime, Integer lastUserId, Integer count) throws Exception;

    /**
     * Without a time, users are walked in plain userId order.
     */
    @OQL("select u from User u where userId>?1 order by userId limit :2")
    public abstract List<User> getUsers(Integer lastUserId, Integer count) throws Exception;

    /**
     * Keeps only users with at least one department in the set. Unlike the department variants,
     * deptIds comes before count here.
     */
    @OQL("select u from User u where (updateTime,userId)>(?1,?2) and exists d in u.depts: d.deptId in ?3 " +
            "order by updateTime,userId limit :4 ")
    public abstract List<User> getUsers(Date updateTime, Integer lastUserId,
                                        Collection<Integer> deptIds, Integer count) throws Exception;

    @OQL("select u from User u where userId>?1 and exists d in u.depts: d.deptId in ?2 order by userId limit :3")
    public abstract List<User> getUsers(Integer lastUserId, Collection<Integer> deptIds, Integer count) throws Exception;
}
