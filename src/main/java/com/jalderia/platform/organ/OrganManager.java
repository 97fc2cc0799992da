/*
 * Performs administrative changes to users and writes operation logs, taking the acting user from
 * the current online-user provider.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.log.LogDao;
import com.jalderia.platform.log.OperationLog;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Date;

import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 组织机构的管理操作：冻结、解冻用户，记录组织机构的操作日志
 *
 */
public class OrganManager
{
    @Inject
    private OrganDao dao;

    @Inject
    private LogDao logDao;

    @Inject
    private Provider<UserOnlineInfo> userOnlineInfoProvider;

    public OrganManager()
    {
    }

    /**
     * 记录一条操作日志，操作人为当前登录的用户
     *
     * @param log 操作日志
     * @throws Exception 保存日志时的异常
     */
    public void log(OperationLog log) throws Exception
    {
        // With no one logged in the log is saved without operator details; the log time is set
        // either way, replacing any value the caller put there.
        UserOnlineInfo userOnlineInfo = userOnlineInfoProvider.get();
        if (userOnlineInfo != null)
            log.fill(userOnlineInfo);

        log.setLogTime(new Date());
        logDao.log(log);
    }

    /**
     * 冻结或解冻用户。冻结只对正常（状态0）的用户有效，解冻只对冻结（状态1）的用户有效，已删除的
     * 用户不变
     *
     * @param userId  用户id
     * @param freezed true为冻结，false为解冻
     * @throws Exception 保存时的异常
     */
    @Transactional
    public void freezeUser(Integer userId, boolean freezed) throws Exception
    {
        User user = dao.getUser(userId);
        // An unknown userId is ignored.
        if (user == null)
            return;

        // from is the state the change must start from: freezing moves 0 to 1, unfreezing 1 to 0.
        // A null state, a deleted user (2) or a user already in the target state is left untouched
        // and nothing is written.
        byte from = freezed ? (byte) 0 : (byte) 1;
        if (user.getState() != null && user.getState() == from)
        {
            user.setState(freezed ? (byte) 1 : (byte) 0);
            user.setUpdateTime(new Date());
            dao.update(user);
        }
    }
}
