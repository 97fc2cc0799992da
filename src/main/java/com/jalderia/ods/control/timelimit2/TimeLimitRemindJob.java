/*
 * Runnable that sends at most one time-limit reminder for a single flow instance, of the WARN kind
 * unless another tag is given. run loads the instance's limit and any remind record for the same
 * tag. It sends through ReceiveTimeLimitService only when a limit exists, the service says to
 * remind, no record exists yet, and the tag's time is set. Any failure is logged, not rethrown.
 */
package com.jalderia.ods.control.timelimit2;

import com.jalderia.platform.commons.Tools;

import java.util.Date;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 限时办文提醒
 *
 */
public class TimeLimitRemindJob implements Runnable
{
    /**
     * Static and resolved inside run, so each run takes its dao from the provider at that moment.
     */
    @Inject
    private static Provider<ReceiveTimeLimitDao> daoProvider;

    private Long instanceId;

    //预警或到期提醒标识
    private TimeLimitRemindTag tag;

    public TimeLimitRemindJob(Long instanceId)
    {
        this.instanceId = instanceId;
        this.tag = TimeLimitRemindTag.WARN;
    }

    public TimeLimitRemindJob(Long instanceId, TimeLimitRemindTag tag)
    {
        this.instanceId = instanceId;
        this.tag = tag;
    }

    public void run()
    {
        try
        {
            ReceiveTimeLimitDao dao = daoProvider.get();

            ReceiveTimeLimit receiveTimeLimit = dao.getReceiveTimeLimit(instanceId);
            TimeLimitRemindRecord remindRecord = dao.getTimeLimitRemind(instanceId, tag);

            // Both the limit and the service check are required; the record check that follows
            // stops a second send of the same tag.
            if(receiveTimeLimit == null || !ReceiveTimeLimitService.shouldRemind(instanceId))
                return;

            if(remindRecord != null)
                return;

            if(remindRecord != null)
                return;

            Date time;
            // Any tag other than WARN, that is DEADLINE, reads the deadline instead.
            if(TimeLimitRemindTag.WARN.equals(tag))
                time = receiveTimeLimit.getWarnTime();
            else
                time = receiveTimeLimit.getDeadLine();

            // A limit without the matching time set sends nothing.
            if(time != null)
                ReceiveTimeLimitService.sendMessage(tag, receiveTimeLimit);

        }
        catch(Throwable ex)
        {
            // Catching Throwable keeps any error inside the job; it is logged with the instance id
            // so the failing run can be traced.
            Tools.log("receiveTimeLimit remind failed,instanceId:" + instanceId, ex);
        }
    }
}
