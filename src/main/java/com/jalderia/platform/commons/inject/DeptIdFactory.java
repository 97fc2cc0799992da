/*
 * Value factory that injects the current user's department id, or the id of that department's
 * ancestor at a fixed level. Instances are cached per level, so getFactory returns the same
 * factory every time for a given level.
 */
package com.jalderia.platform.commons.inject;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.DeptInfo;
import com.jalderia.platform.organ.DeptService;

import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.cyan.nest.BeanContainer;
import net.cyan.nest.ValueFactory;

/**
 * 注入当前用户部门ID的工厂：层级为负数时是用户所在的部门，否则是该部门在指定层级的上级部门（如1为局）
 */
public final class DeptIdFactory implements ValueFactory
{
    /**
     * One shared factory per level. ConcurrentHashMap's computeIfAbsent is atomic, so concurrent
     * calls create at most one entry per level.
     */
    private static final Map<Integer, DeptIdFactory> FACTORIES = new ConcurrentHashMap<Integer, DeptIdFactory>();

    private final int level;

    private DeptIdFactory(int level)
    {
        this.level = level;
    }

    /**
     * 获取指定层级的工厂，每个层级一个
     */
    public static ValueFactory getFactory(int level)
    {
        return FACTORIES.computeIfAbsent(level, DeptIdFactory::new);
    }

    public Object getValue(Type fieldType, BeanContainer container, Object bean, Type beanType, String beanName,
                           Member member) throws Exception
    {
        // Without a logged-in user the value is null.
        UserOnlineInfo userOnlineInfo = container.get(UserOnlineInfo.class);
        if (userOnlineInfo == null)
            return null;

        Integer deptId = userOnlineInfo.getDeptId();
        // A negative level, or a user with no department, returns the raw department id, which may
        // be null.
        if (level < 0 || deptId == null)
            return deptId;

        DeptInfo dept = Tools.getBean(DeptService.class).getDept(deptId);
        // An id that no longer resolves to a department yields null.
        if (dept == null)
            return null;

        // Level 1, for example, asks for the level-1 ancestor. If there is no such ancestor the
        // result is null.
        DeptInfo parent = dept.getParentDept(level);
        return parent == null ? null : parent.getDeptId();
    }
}
