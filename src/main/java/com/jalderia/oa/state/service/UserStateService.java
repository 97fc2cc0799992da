/*
 * Reads and writes each user's presence state through UserStateDao, backed by a cache that maps a
 * user id to the state string. Every write goes to the DAO first and the cache second, so a save
 * that throws leaves the cache untouched. getUserStateType returns the cached value when there is
 * one. Otherwise it loads the row, creating a WORKING row for a user who has none, or resetting a
 * stale row to WORKING as decided by DateStatusUtil.ifNeedInit. The other methods hand id lists
 * and counts straight to the DAO.
 */
package com.jalderia.oa.state.service;

import com.jalderia.oa.state.dao.UserStateDao;
import com.jalderia.oa.state.entity.UserState;
import com.jalderia.oa.state.entity.UserStateType;
import com.jalderia.oa.state.util.DateStatusUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.cyan.commons.cache.Cache;
import net.cyan.nest.annotation.Inject;

/**
 * 人员状态服务
 *
 */

public class UserStateService
{

    @Inject
    private UserStateDao userStateDao;

    @Inject("userStateCache")
    private Cache<Integer, String> userStateCache;

    public void saveUserState(UserState userState) throws Exception
    {
        userStateDao.save(userState);
        userStateCache.set(userState.getUserId(), userState.getUserStateType().getState());
    }

    /**
     * Stores the user's state, creating the row on a user's first edit.
     */
    public void updateUserState(UserState userState) throws Exception
    {
        userStateDao.save(userState);
        userStateCache.update(userState.getUserId(), userState.getUserStateType().getState());
    }

    public String getUserStateType(Integer userId)
    {
        String stateCache = userStateCache.getCache(userId);
        if (stateCache != null)
        {
            return stateCache;
        } else
        {
            UserState userState = userStateDao.loadByUserId(userId);
            //userState为空，创建生成，状态为‘在岗’，状态建立时间为‘当前时间’
            if (userState == null)
            {
                userState = new UserState();
                userState.setUserId(userId);
                userState.setUserStateType(UserStateType.WORKING);
                userState.setStateDate(new Date());
                try {
                    // A failed save is only printed: the method still returns WORKING from the
                    // in-memory object, and because nothing was cached, the next call loads from
                    // the DAO again.
                    saveUserState(userState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (DateStatusUtil.ifNeedInit(userState))
            {
                //userState不为空，且需要执行初始化
                userState.setUserStateType(UserStateType.WORKING);
                userState.setStateDate(new Date());
                try {
                    saveUserState(userState);
                    userStateCache.set(userId, UserStateType.WORKING.getState());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return userState.getUserStateType().getState();
        }
    }

    public List<Integer> getUserList(Collection<Integer> depts)
    {
        return userStateDao.countDeptUser(depts);
    }

    public Integer getLeaveUserNum(List<Integer> userList)
    {
        List<UserStateType> uList = new ArrayList<>();
        uList.add(UserStateType.LEAVE);
        uList.add(UserStateType.OUTWORK);
        // Only LEAVE and OUTWORK count; both are passed to the DAO together with the current time.
        return userStateDao.countLeaveUser(userList, uList, new Date());
    }

    public List<Integer> getLeaderList(Collection<Integer> depts)
    {
        return userStateDao.countLeader(depts);
    }
}
