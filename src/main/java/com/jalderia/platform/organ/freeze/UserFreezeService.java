/*
 * Finds users with no login since a cutoff and either freezes them with an operation log entry or
 * sends each a warning message. Both paths run the same DAO query, then load each user and act
 * only if its state is still 0. The day-count overloads turn days into a cutoff date and delegate.
 */
package com.jalderia.platform.organ.freeze;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.log.OperationLog;
import com.jalderia.platform.message.Message;
import com.jalderia.platform.organ.User;

import java.util.Date;
import java.util.List;

import net.cyan.commons.util.DateUtils;
import net.cyan.nest.annotation.Inject;

public class UserFreezeService
{
    @Inject
    private UserFreezeDao dao;

    public void freezeNoLoginUsers(int day) throws Exception
    {
        // The cutoff is the current time moved back by day days, so 90 means no login in the last
        // 90 days.
        freezeNoLoginUsers(DateUtils.addDate(new Date(), -day));
    }

    public void freezeNoLoginUsers(Date date) throws Exception
    {
        List<Integer> userIds = dao.getNoLoginUserIds(date);
        
        for (Integer userId : userIds)
        {
            User user = dao.getUser(userId);
            // A null state is skipped rather than unboxed. Only state 0 users are frozen, which
            // moves them to state 1.
            if (user.getState() != null && user.getState() == 0)
            {
                user.setState((byte) 1);
                dao.update(user);

                OperationLog log = new OperationLog();
                // The entry names user id 1 as the actor and the frozen user's class, id and name
                // as the target.
                log.setUserId(1);
                log.setType(User.class.getName());
                log.setTarget(userId.toString());
                log.setTargetName(user.getUserName());
                log.setLogTime(new Date());
                log.setRemark("长时间未登录系统自动冻结");
                dao.add(log);
            }
        }
    }

    public void freezeNotifyNoLoginUsers(int day) throws Exception
    {
        freezeNotifyNoLoginUsers(DateUtils.addDate(new Date(), -day));
    }

    public void freezeNotifyNoLoginUsers(Date date) throws Exception
    {
        List<Integer> userIds = dao.getNoLoginUserIds(date);

        for (Integer userId : userIds)
        {
            User user = dao.getUser(userId);
            // Only state 0 users are notified, with the organ.freeze.notify text filled with the
            // user's name.
            if (user.getState() != null && user.getState() == 0)
            {
                Message message = new Message();
                message.setUserId(user.getUserId());
                message.setMethods("zwwx");
                message.setMessage(Tools.getMessage("organ.freeze.notify", user.getUserName()));
                message.send();
            }
        }
    }
}
