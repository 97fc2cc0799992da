/*
 * Runnable that rebuilds reminder jobs. It fetches the time limits whose deadline or warning time
 * is later than one hour ago and passes each to ReceiveTimeLimitService, which schedules any
 * reminder not yet recorded.
 */
package com.jalderia.ods.control.timelimit2;

import com.jalderia.platform.commons.Tools;

import java.util.Date;

/**
 * 启动时为尚未过期的时限重新加入提醒任务
 *
 */
public class ReceiveTimeLimitRemindStart implements Runnable
{
    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    public static final long L = 3600000L;

    @Override
    public void run()
    {
        final Date time = new Date(System.currentTimeMillis() - L);
        try
        {
            for (ReceiveTimeLimit receiveTimeLimit : ReceiveTimeLimitService.getReceiveTimeLimit(time))
            {
                ReceiveTimeLimitService.updateReceiveTimeLimit(receiveTimeLimit);
            }
        }
        catch (Throwable ex)
        {
            // An error on any record ends the loop, and the remaining records are not scheduled.
            Tools.log(ex);
        }
    }
}
