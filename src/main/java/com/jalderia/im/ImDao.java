/*
 * Declares the data access the instant-messaging code needs as abstract methods on a GeneralDao,
 * each with its query given by an annotation: a user's config loaded by key, the latest head-image
 * reminder, and the user ids of a set of departments. The distinct in the department query means a
 * user who belongs to several of the given departments appears once.
 */
package com.jalderia.im;

import com.jalderia.im.entitys.HeadImgRemind;
import com.jalderia.im.entitys.ImUserConfig;

import java.util.Collection;
import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 即时通讯的dao：用户配置（头像）和头像提醒记录
 */
public abstract class ImDao extends GeneralDao
{
    /**
     * Loads by primary key, which for ImUserConfig is userId.
     */
    @LoadByKey
    public abstract ImUserConfig getImUserConfig(Integer userId) throws Exception;

    /**
     * 用户最近一次的头像提醒，从未提醒过时为null
     */
    @OQL("select r from HeadImgRemind r where userId=:1 order by remindTime desc limit 1")
    public abstract HeadImgRemind queryLastRemind(Integer userId) throws Exception;

    /**
     * 属于这些部门的用户id
     */
    @OQL("select distinct ud.userId from UserDept ud where ud.deptId in :1")
    public abstract List<Integer> getUserIdsByDeptIds(Collection<Integer> deptIds) throws Exception;
}
