/*
 * Aggregate queries over reminders for one group and sender since a date: a count and the latest
 * sendTime. Parameters bind by position: groupId, userId, then the start date.
 */
package com.jalderia.platform.flow;

import java.util.Date;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class FlowStepNotifyDao extends GeneralDao
{
    @OQL("select count(*) from FlowStepNotify where groupId=:1 and userId=?2 and sendTime>=?3")
    public abstract int getNotifyCount(Long groupId, Integer userId, Date date) throws Exception;

    @OQL("select max(sendTime) from FlowStepNotify where groupId=:1 and userId=?2 and sendTime>=?3")
    public abstract Date getLastNotifyTime(Long groupId, Integer userId, Date date) throws Exception;
}
