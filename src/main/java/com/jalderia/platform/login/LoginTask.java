/*
 * Copies the online info into a LoginLog when the task is created, so later changes to the online
 * info do not reach the log. push hands the entry to one static background queue shared by all
 * tasks, which writes each entry through LogDao.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.log.LogDao;
import com.jalderia.platform.log.LoginLog;

import java.util.Date;

import net.cyan.commons.collections.JobQueue;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 记录登录或退出日志的任务，日志内容在创建任务时取得，由后台队列写入数据库
 */
public class LoginTask
{
    private static final JobQueue<LoginLog> queue = new JobQueue<LoginLog>()
    {
        protected void run(LoginLog loginLog) throws Exception
        {
            // The DAO comes from the static injected provider for each job, so injection must have
            // happened before the first job runs.
            logDaoProvider.get().add(loginLog);
        }
    };

    @Inject
    private static Provider<LogDao> logDaoProvider;

    private final LoginLog loginLog;

    public LoginTask(UserOnlineInfo userOnlineInfo, LoginAction loginAction)
    {
        loginLog = new LoginLog();
        loginLog.fill(userOnlineInfo);
        loginLog.setLoginAction(loginAction);
        loginLog.setLogTime(new Date());
    }

    /**
     * 放入后台队列写入日志
     */
    public void push()
    {
        queue.push(loginLog);
    }
}
