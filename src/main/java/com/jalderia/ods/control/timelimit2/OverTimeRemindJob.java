/*
 * Runnable that asks ReceiveTimeLimitService to send deadline reminders for flows already past
 * their deadline, logging any exception instead of letting it leave run.
 */
package com.jalderia.ods.control.timelimit2;

import com.jalderia.platform.commons.Tools;

/**
 * 超过办结时限后提醒的任务
 *
 */
public class OverTimeRemindJob implements Runnable
{
    /**
     * 查询办结时限时相对当前日期的偏移天数，负数表示只提醒逾期不超过该天数的流程
     */
    private int messageDay = -2;

    @Override
    public void run()
    {
        try
        {
            // messageDay is a day offset for the query cutoff. With the default of -2, only
            // deadlines that passed within the last two days are picked.
            ReceiveTimeLimitService.afterDeadLineSendMessage(messageDay);
        }
        catch (Exception e)
        {
            Tools.log(e);
        }
    }

    public int getMessageDay()
    {
        return messageDay;
    }

    public void setMessageDay(int messageDay)
    {
        this.messageDay = messageDay;
    }
}
