package com.jalderia.platform.message;

import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 消息的数据访问
 */
public abstract class MessageDao extends GeneralDao
{
    /**
     * 用户的消息配置，用户没有配置时返回null
     */
    @LoadByKey
    public abstract UserMessageConfig getMessageConfig(Integer userId) throws Exception;

    /**
     * 部门中拥有某个应用权限的用户，即在此部门中担任的角色包含此应用的用户
     */
    @OQL("select distinct ur.userId from UserRole ur, RoleApp ra where ra.roleId=ur.roleId and ra.appId=:1 and ur.deptId=:2")
    public abstract List<Integer> getAppUserIds(String app, Integer deptId) throws Exception;
}
