/*
 * Static helpers for department-owned cruds. They choose a default department from the user's
 * department and the allowed departments, and build department query conditions. They also check
 * that a department is allowed and read or write deptId and userId on entities by reflection.
 * Throughout, a null collection of allowed departments means no restriction.
 */
package com.jalderia.platform.commons.crud;

import com.jalderia.platform.commons.SystemMessageException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.AuthDeptTreeModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.crud.annotation.NotCondition;

/**
 * 属于部门的crud共用的方法：默认部门、部门条件、权限检查、记录的部门属性
 */
public final class DeptOwnedCrudUtils
{
    private DeptOwnedCrudUtils()
    {
    }

    /**
     * 默认部门：当前用户的部门在可操作的部门中（或不限制部门）时取用户的部门，否则取第一个可操作的部门
     *
     * @param authDeptIds 可操作的部门，null表示不限制
     * @param crud        当前的crud
     */
    public static Integer getDefaultDeptId(Collection<Integer> authDeptIds, Object crud) throws Exception
    {
        UserOnlineInfo userOnlineInfo = Tools.getBean(UserOnlineInfo.class);
        // When there is no online user info, the department is null.
        Integer deptId = userOnlineInfo == null ? null : userOnlineInfo.getDeptId();

        // The user's department is returned when there is no restriction, even if it is null, or
        // when it is allowed. For example, a user in department 5 with allowed {3, 5} gets 5.
        if (authDeptIds == null || deptId != null && authDeptIds.contains(deptId))
            return deptId;

        // Otherwise the first allowed department in iteration order is used, and no allowed
        // departments gives null.
        return authDeptIds.isEmpty() ? null : authDeptIds.iterator().next();
    }

    public static Integer getDefaultDeptId(DeptOwnedCrud crud) throws Exception
    {
        return getDefaultDeptId(crud.getAuthDeptIds(), crud);
    }

    /**
     * 部门的查询条件：指定了部门时按部门，否则按要查询的部门列表；
     * crud的getDeptId带NotCondition时表示由crud自己处理部门条件，返回null
     */
    public static String getDeptCondition(DeptOwnedCrud crud, String deptField) throws Exception
    {
        // The check walks the class and its superclasses, so a getDeptId marked NotCondition at
        // any level turns off the condition.
        for (Class<?> c = crud.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                if (c.getDeclaredMethod("getDeptId").isAnnotationPresent(NotCondition.class))
                    return null;
            }
            catch (NoSuchMethodException ex)
            {
                //此类没有声明getDeptId，继续找父类
            }
        }

        // A single chosen department takes precedence over the list.
        if (crud.getDeptId() != null)
            return deptField + "=:deptId";
        if (crud.getQueryDeptIds() != null)
            return deptField + " in :queryDeptIds";

        return null;
    }

    /**
     * 查询条件中选择的部门，限于可操作的部门（null表示不限制）；没有选择时为null
     */
    public static List<Integer> getChosenDeptIds(Collection<Integer> deptIds, Collection<Integer> authDeptIds)
    {
        // Both a null choice and an empty choice mean nothing was chosen.
        if (deptIds == null || deptIds.isEmpty())
            return null;

        List<Integer> chosen = new ArrayList<Integer>(deptIds);
        // Choices outside the allowed set are dropped, so the result can be empty but not null.
        // For example, chosen {1, 2} with allowed {2, 3} gives [2].
        if (authDeptIds != null)
            chosen.retainAll(authDeptIds);

        return chosen;
    }

    /**
     * 查询条件中选择部门的树，只能选择可操作的部门
     */
    public static AuthDeptTreeModel getDeptTree(DeptOwnedCrud crud)
    {
        AuthDeptTreeModel tree = new AuthDeptTreeModel();
        tree.setAuthDeptIds(crud.getAuthDeptIds());
        tree.setShowBox(true);

        return tree;
    }

    /**
     * 用and连接几个条件，忽略空的条件
     */
    public static String and(String... conditions)
    {
        StringBuilder buffer = new StringBuilder();
        for (String condition : conditions)
        {
            if (condition == null || condition.trim().length() == 0)
                continue;

            if (buffer.length() > 0)
                buffer.append(" and ");
            // Each part is put in parentheses so that or-conditions keep their meaning. For
            // example, and("a=1 or b=2", null, "c=3") gives (a=1 or b=2) and (c=3), and all-empty
            // input gives null.
            buffer.append('(').append(condition).append(')');
        }

        return buffer.length() == 0 ? null : buffer.toString();
    }

    /**
     * 检查部门是否在可操作的部门中，不在时抛出没有权限的异常
     */
    public static void checkDeptAuth(Collection<Integer> authDeptIds, Integer deptId)
    {
        // With no restriction, every department passes.
        if (authDeptIds != null && !authDeptIds.contains(deptId))
            throw new SystemMessageException("common.no_auth", "no auth");
    }

    /**
     * 实体的deptId属性，没有此属性时返回null
     */
    public static Integer getDeptId(Object entity) throws Exception
    {
        if (entity == null || BeanUtils.getProperty(entity.getClass(), "deptId") == null)
            return null;

        // The property value must be an Integer or null; otherwise the cast fails.
        return (Integer) BeanUtils.getValue(entity, "deptId");
    }

    /**
     * 设置实体的deptId属性，没有可写的此属性时忽略
     */
    public static void setDeptId(Object entity, Integer deptId) throws Exception
    {
        PropertyInfo property = BeanUtils.getProperty(entity.getClass(), "deptId");
        // A deptId property that is missing or read-only is left untouched.
        if (property != null && property.isWritable())
            property.set(entity, deptId);
    }

    /**
     * 实体的userId属性，没有此属性时返回null
     */
    public static Integer getUserId(Object entity) throws Exception
    {
        if (entity == null || BeanUtils.getProperty(entity.getClass(), "userId") == null)
            return null;

        return (Integer) BeanUtils.getValue(entity, "userId");
    }

    public static void setUserId(Object entity, Integer userId) throws Exception
    {
        PropertyInfo property = BeanUtils.getProperty(entity.getClass(), "userId");
        if (property != null && property.isWritable())
            property.set(entity, userId);
    }

    /**
     * 一组记录所属的部门，按出现的顺序，不重复
     */
    public static <E, K> List<Integer> getDeptIds(Collection<K> keys, BaseQueryCrud<E, K> crud,
                                                  DeptOwnedEntityBaseCrud<E, K> deptCrud) throws Exception
    {
        List<Integer> deptIds = new ArrayList<Integer>(keys.size());
        for (K key : keys)
        {
            // Each key is loaded through crud, and its department is read through deptCrud. A
            // department already in the list is not added again.
            Integer deptId = deptCrud.getDeptId(crud.getEntity(key));
            if (!deptIds.contains(deptId))
                deptIds.add(deptId);
        }

        return deptIds;
    }
}
