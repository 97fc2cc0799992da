/*
 * Restricts a normal CRUD to records owned by the current user. New entities get the user's id,
 * queries are ANDed with userId=:userId, and a save of a record owned by someone else is rejected.
 */
package com.jalderia.platform.commons.crud;

import com.jalderia.platform.commons.SystemMessageException;
import com.jalderia.platform.login.UserOnlineInfo;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 记录属于用户（实体带userId属性）的crud，只查询和新增当前用户的记录
 */
@Service
public class UserOwnedNormalCrud<E, K> extends BaseNormalCrud<E, K>
{
    @Inject
    protected UserOnlineInfo userOnlineInfo;

    /**
     * 记录所属的用户，默认为当前用户
     */
    @NotSerialized
    public Integer getUserId()
    {
        // With no injected online user, the owner is null.
        if (userOnlineInfo == null)
            return null;

        return userOnlineInfo.getUserId();
    }

    @Override
    public void initEntity(E entity) throws Exception
    {
        super.initEntity(entity);
        DeptOwnedCrudUtils.setUserId(entity, getUserId());
    }

    @Override
    public String createCondition() throws Exception
    {
        // The owner condition is joined to the parent's condition, so the parent's filtering still
        // applies.
        return DeptOwnedCrudUtils.and("userId=:userId", super.createCondition());
    }

    @Override
    public boolean beforeSave() throws Exception
    {
        Integer userId = DeptOwnedCrudUtils.getUserId(getEntity());
        // A record with no owner passes. An owner that differs from the current user, for example
        // 7 against 5, raises the no-auth error before the parent's checks run.
        if (userId != null && !userId.equals(getUserId()))
            throw new SystemMessageException("common.no_auth", "no auth");

        return super.beforeSave();
    }
}
