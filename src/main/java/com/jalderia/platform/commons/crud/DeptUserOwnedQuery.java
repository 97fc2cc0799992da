/*
 * Read-only counterpart of the user-owned department crud: it filters entities by user, and it
 * expresses department filters as an exists condition over user.depts. A per-entity department
 * lookup loads the user through deptService's DAO and picks one of its departments using
 * authDeptIds and admin rights. setDeptId is a no-op.
 */
package com.jalderia.platform.commons.crud;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.PageUserSelector;
import com.jalderia.platform.organ.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.nest.annotation.Inject;

/**
 * 只供查询的带部门的user Query
 * <p>
 */
@Service
public class DeptUserOwnedQuery<E, K> extends DeptOwnedQuery<E, K>
{
    @Inject
    protected DeptService deptService;

    private Integer userId;

    private PageUserSelector userSelector;

    @Like("user.userName")
    private String userName;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    /**
     * Created lazily once per instance and bound only to the query's userId field.
     */
    @Select(field = "userId")
    public PageUserSelector getUserSelector()
    {
        if (userSelector == null)
            userSelector = new PageUserSelector();

        return userSelector;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    @NotCondition
    public Integer getDeptId()
    {
        return super.getDeptId();
    }

    @NotCondition
    public Collection<Integer> getQueryDeptIds()
    {
        return super.getQueryDeptIds();
    }

    /**
     * deptId takes precedence over queryDeptIds; with neither set, null means no extra condition.
     */
    protected String getComplexCondition() throws Exception
    {
        if (getDeptId() != null)
            return "exists d in user.depts : d.deptId=:deptId";
        if (getQueryDeptIds() != null)
            return "exists d in user.depts : d.deptId in :queryDeptIds";

        return null;
    }

    /**
     * Picks the first permitted department of the entity's user, falling back to its first
     * department, or null if the user has no department list; e.g. depts 3 then 7 with authDeptIds
     * {7} gives 7, and with {4} gives 3.
     */
    public Integer getDeptId(E entity) throws Exception
    {
        User user = deptService.getDao().getUser(getUserId(entity));
        List<Dept> depts = user.getDepts();
        if (depts != null)
        {
            Integer deptId0 = null;
            for (Dept dept : depts)
            {
                Integer deptId = dept.getDeptId();
                if (deptId0 == null)
                    deptId0 = deptId;

                //可选组织机构是系统，或者取第一个分组符合条件的组织机构
                if (userOnlineInfo.isAdmin() || authDeptIds == null || authDeptIds.contains(deptId))
                    return deptId;
            }

            return deptId0;
        }

        return null;
    }

    public void setDeptId(E entity, Integer deptId) throws Exception
    {
    }

    /**
     * Deduplicates by scanning the list and keeps first-seen order, so keys mapping to 3, 3, 7
     * yield [3, 7].
     */
    public List<Integer> getDeptIds(Collection<K> keys) throws Exception
    {
        List<Integer> deptIds = new ArrayList<Integer>(keys.size());
        for (K key : keys)
        {
            Integer deptId = getDeptId(getEntity(key));
            if (!deptIds.contains(deptId))
                deptIds.add(deptId);
        }

        return deptIds;
    }
}
