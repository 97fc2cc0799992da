/*
 * Adds department filtering to a read-only query crud. The condition built here is ANDed with the
 * parent's and names the department column through the query alias. The authorised departments
 * arrive through the @AuthDeptIds setter, with null meaning no limit. The page's chosen
 * departments pass through setDeptIds into queryDeptIds, and getQueryDeptIds falls back to the
 * authorised set when nothing is chosen. Per-record department and user access is handed to
 * DeptOwnedCrudUtils.
 */
package com.jalderia.platform.commons.crud;

import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.AuthDeptTreeModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 只供查询的、记录属于部门的crud，按部门和可操作的部门过滤
 */
@Service
public class DeptOwnedQuery<E, K> extends BaseQueryCrud<E, K> implements DeptOwnedEntityCrud<E, K>
{
    @Inject
    protected UserOnlineInfo userOnlineInfo;

    /**
     * 当前用户可操作的部门，null表示不限制
     */
    protected Collection<Integer> authDeptIds;

    private Integer deptId;

    /**
     * Departments chosen in the query. Null means nothing has been chosen.
     */
    private Collection<Integer> queryDeptIds;

    private Integer queryUserId;

    @NotSerialized
    public Collection<Integer> getAuthDeptIds()
    {
        return authDeptIds;
    }

    @AuthDeptIds
    protected void setAuthDeptIds(Collection<Integer> authDeptIds)
    {
        this.authDeptIds = authDeptIds;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    /**
     * 没有选择部门时默认查询的部门
     */
    public void setDefaultDeptId() throws Exception
    {
        // Fills only an empty value, so an explicit choice survives later calls.
        if (deptId == null)
            deptId = DeptOwnedCrudUtils.getDefaultDeptId(this);
    }

    /**
     * 要查询的部门，没有指定时为可操作的部门
     */
    public Collection<Integer> getQueryDeptIds()
    {
        // Example: nothing chosen and authorised {2} gives {2}. A chosen {5} gives {5}.
        return queryDeptIds == null ? authDeptIds : queryDeptIds;
    }

    public void setQueryDeptIds(Collection<Integer> queryDeptIds)
    {
        this.queryDeptIds = queryDeptIds;
    }

    /**
     * 指定查询的机关，没有指定时为null
     */
    public Collection<Integer> getTopDeptIds()
    {
        // Returns the raw choice with no fallback to the authorised departments.
        return queryDeptIds;
    }

    public Integer getQueryUserId()
    {
        return queryUserId;
    }

    public void setQueryUserId(Integer queryUserId)
    {
        this.queryUserId = queryUserId;
    }

    /**
     * 是否只操作当前用户自己的记录，默认在用户没有可操作的部门时为true
     */
    protected boolean isSelf()
    {
        // Example: null gives false, {} gives true and {9} gives false.
        return authDeptIds != null && authDeptIds.isEmpty();
    }

    public Integer getDeptId(E entity) throws Exception
    {
        return DeptOwnedCrudUtils.getDeptId(entity);
    }

    public void setDeptId(E entity, Integer deptId) throws Exception
    {
        DeptOwnedCrudUtils.setDeptId(entity, deptId);
    }

    public Integer getUserId(E entity) throws Exception
    {
        return DeptOwnedCrudUtils.getUserId(entity);
    }

    public void setUserId(E entity, Integer userId) throws Exception
    {
        DeptOwnedCrudUtils.setUserId(entity, userId);
    }

    public List<Integer> getDeptIds(Collection<K> keys) throws Exception
    {
        return DeptOwnedCrudUtils.getDeptIds(keys, this, this);
    }

    /**
     * 所选记录的部门，没有选择记录时为查询条件中选择的部门
     */
    public List<Integer> getDeptIds()
    {
        K[] keys = getKeys();
        if (keys == null)
            return queryDeptIds == null ? Collections.<Integer>emptyList() : new ArrayList<Integer>(queryDeptIds);

        try
        {
            return getDeptIds(Arrays.asList(keys));
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            // Checked exceptions are wrapped because this getter declares none. Runtime exceptions
            // are rethrown as they are.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * 查询条件中选择的部门，作为要查询的部门
     */
    public void setDeptIds(List<Integer> deptIds)
    {
        // Stores whatever getChosenDeptIds returns for the chosen list and the authorised set.
        setQueryDeptIds(DeptOwnedCrudUtils.getChosenDeptIds(deptIds, getAuthDeptIds()));
    }

    @NotSerialized
    @Select(field = "deptIds")
    public AuthDeptTreeModel getDeptIdsTree()
    {
        return DeptOwnedCrudUtils.getDeptTree(this);
    }

    /**
     * 在其他条件上加上部门条件
     */
    @Override
    public String createCondition() throws Exception
    {
        //部门字段带上查询的别名，关联了其他实体时才不会有歧义
        return DeptOwnedCrudUtils.and(DeptOwnedCrudUtils.getDeptCondition(this, getAlias() + ".deptId"),
                super.createCondition());
    }
}
