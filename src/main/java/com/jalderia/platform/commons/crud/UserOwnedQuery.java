/*
 * Query crud exposing the current user's id from injected online info, for filtering records that
 * belong to that user.
 */
package com.jalderia.platform.commons.crud;

import com.jalderia.platform.login.UserOnlineInfo;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.nest.annotation.Inject;

/**
 * 拥有userId属性的查询，用于查询属于本用户操作的记录
 *
 */
public class UserOwnedQuery<E, K> extends BaseQueryCrud<E, K>
{
    @Inject
    protected UserOnlineInfo userOnlineInfo;

    @NotSerialized
    public Integer getUserId()
    {
        // If no online info was injected, the result is null.
        if (userOnlineInfo == null)
            return null;

        return userOnlineInfo.getUserId();
    }
}
