/*
 * Edits entities owned by a user, taking the department from that user's departments instead of
 * from the entity. Department filters in queries become an exists condition over user.depts, and a
 * single deptId takes precedence over queryDeptIds. When isSelf() holds, new entities are filled
 * with the current online user. A per-entity department lookup loads the user through
 * deptService's DAO and uses authDeptIds to choose which of that user's departments counts.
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
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.nest.annotation.Inject;

/**
 * 部门结构的可以添加修改删除的增删改查，entity中必须有userId，和user Association<User>
 * <p>
 */
@Service
public class DeptUserOwnedCrud<E, K> extends DeptOwnedEditableCrud<E, K>
{
    @Inject
    protected DeptService deptService;

    private Integer userId;

    @Like("user.userName")
    private String userName;

    private PageUserSelector userSelector;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * Created lazily once per crud instance; its annotation binds it to both the query's userId
     * and the edited entity's userId.
     */
    @Select(field = {"userId", "entity.userId"})
    public PageUserSelector getUserSelector()
    {
        if (userSelector == null)
            userSelector = new PageUserSelector();

        return userSelector;
    }

    public String getOrderField()
    {
        return null;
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
     * A set deptId wins over queryDeptIds; with neither set, null is returned and no department
     * condition is added here.
     */
    protected String getComplexCondition() throws Exception
    {
        if (getDeptId() != null)
            return "exists d in user.depts : d.deptId=:deptId";
        if (getQueryDeptIds() != null)
            return "exists d in user.depts : d.deptId in :queryDeptIds";

        return null;
    }

    protected void setUser(E entity, User user) throws Exception
    {
        try
        {
            PropertyInfo property = BeanUtils.getProperty(getEntityType(), "user");
            // The property is set only when it is exactly of type User and writable; any error,
            // such as the entity having no user property, is swallowed so initialisation goes on.
            if (property.getType() == User.class && property.isWritable())
                property.set(entity, user);
        }
        catch (Throwable e)
        {
            //找不到user属性或者属性不能set不做处理
        }
    }

    public void initEntity(E entity) throws Exception
    {
        // Only when isSelf() holds is the entity stamped with the logged-in user's id and loaded
        // User; otherwise it is left untouched.
        if (isSelf())
        {
            Integer userId = userOnlineInfo.getUserId();
            setUserId(entity, userId);
            setUser(entity, deptService.getDao().getUser(userId));
        }
    }

    /**
     * Returns the first of the user's departments that is allowed (admin, no authDeptIds, or
     * listed in them), else the first department, else null for a missing list. Example: depts 5
     * then 8 with authDeptIds {8} gives 8; with {9} it gives 5.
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

    /**
     * Does nothing, because this class derives the department from the entity's user in getDeptId,
     * so there is nothing to write.
     */
    public void setDeptId(E entity, Integer deptId) throws Exception
    {
    }

    /**
     * Loads each entity by key and collects distinct department ids in first-seen order; keys
     * whose departments are 5, 8, 5 give [5, 8]. A null id can appear once.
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
