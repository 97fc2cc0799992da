/*
 * Data access for interface users, functions, user-function grants and departments. Abstract
 * methods are filled in from their annotations: LoadByKey loads by primary key, GetByField looks
 * up by the loginName field, and OQL runs the given query. Only deleteUserFunction has a body,
 * which delegates to GeneralDao.delete.
 */
package com.jalderia.in;

import com.jalderia.platform.organ.Dept;

import java.util.List;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class InterfaceDao extends GeneralDao
{

    @LoadByKey
    public abstract InterfaceUser getInterfaceUser(Integer userId) throws Exception;

    @LoadByKey
    public abstract Dept getDept(Integer deptId) throws Exception;

    /**
     * The key is the pair userId and functionId; deleteUserFunction deletes by the same pair.
     */
    @LoadByKey
    public abstract InterfaceUserFunction getUserFunction(Integer userId, Integer functionId) throws Exception;

    @LoadByKey
    public abstract InterfaceFunction getFunction(Integer functionId) throws Exception;

    public boolean deleteUserFunction(Integer userId, Integer functionId) throws Exception
    {
        return delete(InterfaceUserFunction.class, userId, functionId);
    }

    @GetByField("loginName")
    public abstract InterfaceUser getUserByLoginName(String loginName) throws Exception;

    /**
     * This functionId order decides which function InterfaceCache reports when url patterns
     * overlap.
     */
    @OQL("select f from InterfaceFunction f order by functionId")
    public abstract List<InterfaceFunction> getFunctions() throws Exception;

    /**
     * :1 binds userId; the query returns the functions that have no grant row for that user.
     */
    @OQL("select f from InterfaceFunction f where " +
        "functionId not in (select functionId from InterfaceUserFunction where userId=:1) order by functionId")
    public abstract List<InterfaceFunction> getNoAuthFunctions(Integer userId) throws Exception;
}
