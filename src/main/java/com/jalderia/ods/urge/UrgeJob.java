/*
 * Shared timing for urge jobs. run loads the urge through the subclass and passes it to remind. If
 * the urge time falls inside the window around now, remind stores the send time and calls
 * sendMessage, and for daily urges it reschedules itself a day later. getRemindTime gives a job's
 * first run time.
 */
package com.jalderia.ods.urge;

import com.jalderia.platform.commons.Tools;

import java.util.Date;

import net.cyan.commons.util.Jobs;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

public abstract class UrgeJob implements Runnable
{
    /**
     * L is one hour in milliseconds and R is five minutes; together they bound the window in which
     * a reminder fires.
     */
    public static final long L = 3600 * 1000L;

    public static final long R = 5 * 60 * 1000L;

    @Inject
    protected static Provider<UrgeDao> daoProvider;

    public void run()
    {
        try
        {
            UrgeDao dao = daoProvider.get();

            OdUrge urge = getUrge(dao);

            if (urge != null)
                remind(urge, dao);
        }
        catch (Throwable e)
        {
            Tools.log("urge remind failed,id:" + getJobId(), e);
        }
    }

    protected void remind(OdUrge urge, UrgeDao dao) throws Exception
    {
        if (urge == null || StringUtils.isBlank(urge.getContent()))
            return;

        Date remindTime = urge.getUrgeTime();
        Date nowTime = new Date();

        long remindTimeValue = remindTime.getTime();
        long nowTimeValue = nowTime.getTime();

        // 每日提醒时，将提醒时间移到今天对应的时刻
        if (urge.getRemindType() == UrgeRemindType.day && nowTimeValue > remindTimeValue + L)
        {
            // Example: urge time Monday 09:00, now Wednesday 09:30; the gap of two days and thirty
            // minutes truncates to two days, giving Wednesday 09:00.
            remindTimeValue += ((nowTimeValue - remindTimeValue) / (3600 * 24 * 1000)) * 24 * 3600 * 1000;
        }

        // A reminder fires only from one hour before to five minutes after now; in the example,
        // 09:00 lies inside 08:30 to 09:35.
        if (remindTimeValue > nowTimeValue - L && remindTimeValue < nowTimeValue + R)
        {
            boolean b = true;
            Date lastRemindTime = urge.getLastRemindTime();
            if (lastRemindTime != null)
            {
                long lastRemindTimeValue = lastRemindTime.getTime();
                // A remind time inside the same window around the last send blocks a repeat, so
                // two runs for one slot send only once.
                if (remindTimeValue > lastRemindTimeValue - L && remindTimeValue < lastRemindTimeValue + R)
                {
                    b = false;
                }
            }

            if (b)
            {
                urge.setLastRemindTime(new Date());
                dao.update(urge);

                sendMessage(urge, dao);
            }
        }

        // Daily urges queue the next run one day after this remind time, whether or not a message
        // was sent; once urges stop here.
        if (urge.getRemindType() == UrgeRemindType.day)
            Jobs.addJob(this, new Date(remindTimeValue + 24 * 3600 * 1000), getJobId());
    }

    protected abstract OdUrge getUrge(UrgeDao dao) throws Exception;

    protected abstract String getJobId();

    protected abstract void sendMessage(OdUrge urge, UrgeDao dao) throws Exception;

    public static Date getRemindTime(OdUrge urge)
    {
        Date remindTime = urge.getUrgeTime();
        Date nowTime = new Date();


        if (urge.getRemindType() == UrgeRemindType.day)
        {
            long remindTimeValue = remindTime.getTime();
            long nowTimeValue = nowTime.getTime();

            // Example: urge time Monday 09:00, now Wednesday 10:00; adding two whole days gives
            // Wednesday 09:00, still before now, so one more day gives Thursday 09:00.
            if (nowTimeValue > remindTimeValue)
            {
                remindTimeValue +=
                    ((nowTimeValue - remindTimeValue) / (3600 * 24 * 1000)) * 24 * 3600 * 1000;

                if (remindTimeValue < nowTimeValue)
                    remindTimeValue += 24 * 3600 * 1000;

                return new Date(remindTimeValue);
            }
        }

        return remindTime;
    }
}
