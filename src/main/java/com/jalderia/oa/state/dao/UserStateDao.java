/*
 * Declares the queries behind the user status statistics. Each abstract method runs the OQL in its
 * annotation, except loadDeptBykey, which loads a Dept by its key. Several methods return lists of
 * user ids for a set of departments, limited to users whose state is 0, and the caller counts them
 * by taking the list size.
 */
package com.jalderia.oa.state.dao;

import com.jalderia.oa.state.entity.UserState;
import com.jalderia.oa.state.entity.UserStateType;
import com.jalderia.platform.organ.Dept;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class UserStateDao extends GeneralDao
{
    @OQL("select u from UserState u where u.userId = :1")
    public abstract UserState loadByUserId(Integer userId);	

    /**
     * Returns the distinct user ids rather than a number, so the count is the size of the list.
     */
    @OQL("select distinct userId from UserDept u where u.deptId in ?1 and u.user.state = 0")
    public abstract List<Integer> countDeptUser(Collection<Integer> deptIds);

    /**
     * Counts the UserState rows of the given users whose type is in the given list and whose
     * endTime is at or after the given time.
     */
    @OQL("select count(u) from UserState u where u.userId in :1 and u.userStateType in :2 and endTime>=?3 ")
    public abstract Integer countLeaveUser(List<Integer> userIds, List<UserStateType> types, Date endTime);

    @OQL("select roleId from com.jalderia.platform.organ.Role where deptId=:1 and roleName = :2")
    public abstract Integer selectRoleId(Integer deptId,String roleName);

    @OQL("select deptId from com.jalderia.platform.organ.UserRole where userId =?1 and roleId=?2 ")
    public abstract Integer selectDeptId(Integer userId,Integer roleId);

    @LoadByKey
    public abstract Dept loadDeptBykey(Integer deptId);

    /**
     * Returns only users who hold a role named 部门领导 in one of the given departments.
     */
    @OQL("select distinct userId from com.jalderia.platform.organ.UserRole where role.roleName='部门领导'  and deptId in ?1 and user.state=0")
    public abstract List<Integer> countLeader(Collection<Integer> deptIds);

    @OQL("select dept.deptName from UserDept where deptId in ?1 and userId = :2 and deptId = ?3")
    public abstract List<String> getDeptsName(Collection<Integer> deptIds,Integer userId,Integer cuId);

    @OQL("select ur.dept.deptName from UserRole  ur where  ur.role.roleName='部门领导' and userId = :1")
    public abstract List<String> getLeaderDeptsName(Integer userId);
 }
