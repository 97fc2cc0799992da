/*
 * Static entry points for time-limit reminders. updateReceiveTimeLimit schedules a warning job at
 * warnTime and a deadline job at deadLine, unless a remind record with that tag already exists.
 * sendMessage finds the users holding unhandled steps of the flow, texts each one and stores a
 * TimeLimitRemindRecord per user; these records stop the same job from being scheduled again.
 * afterDeadLineSendMessage handles overdue flows in bulk. All database work goes through the
 * injected DAO provider.
 */
package com.jalderia.ods.control.timelimit2;

import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.Message;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.Jobs;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 时限服务
 *
 */
public class ReceiveTimeLimitService
{
    /**
     * Static injection. Every method reaches the DAO through this provider, so it must be injected
     * before any call.
     */
    @Inject
    private static Provider<ReceiveTimeLimitDao> daoProvider;

    /**
     * Filled lazily by getNoDealStates.
     */
    private static int[] noDealStates;

    /**
     * 对超过办结时限的流程发送提醒
     *
     * @param messageDay
     * @throws Exception
     */
    public static void afterDeadLineSendMessage(int messageDay) throws Exception
    {
        // The cutoff is now shifted by messageDay days. For example, -2 returns only flows whose
        // deadline fell within the last two days.
        List<ReceiveTimeLimit> instanceList = getDao().getOverTimeReceive(DateUtils.addDate(new Date(), messageDay));
        if (CollectionUtils.isNotEmpty(instanceList))
        {
            for (ReceiveTimeLimit receiveTimeLimit : instanceList)
            {
                // Uses the DEADLINE tag, so each user reached gets a DEADLINE record, just as with
                // the scheduled deadline job.
                sendMessage(TimeLimitRemindTag.DEADLINE, receiveTimeLimit.getInstanceId(),
                        Tools.getMessage("com.jalderia.ods.control.timelimit2.overTimeMessage", receiveTimeLimit));
            }
        }
    }

    /**
     * 更新某个流程的时限信息
     * @param instanceId
     * @throws Exception
     */
    public static void updateReceiveTimeLimit(Long instanceId) throws Exception
    {
        // Loads the stored record for the instance and reuses the record-based overload.
        updateReceiveTimeLimit(getDao().getReceiveTimeLimit(instanceId));
    }

    /**
     * 更新某个流程的时限信息
     * @param receiveTimeLimit
     * @throws Exception
     */
    public static void updateReceiveTimeLimit(ReceiveTimeLimit receiveTimeLimit) throws Exception
    {
        //不存在警告提醒记录时，启动提醒
        TimeLimitRemindRecord warnRecord = getDao().getTimeLimitRemind(receiveTimeLimit.getInstanceId(), TimeLimitRemindTag.WARN);
        // A job is scheduled only when no WARN record exists, so a warning that was already sent
        // is not repeated on restart. A null warnTime means the flow has no warning.
        if (warnRecord == null && receiveTimeLimit.getWarnTime() != null)
        {
            //添加提醒任务
            Jobs.addJob(new TimeLimitRemindJob(receiveTimeLimit.getInstanceId()),
                    receiveTimeLimit.getWarnTime(), "receiveTimeLimit_remind_" + receiveTimeLimit.getInstanceId());
        }

        //不存在截止提醒记录时，启动提醒
        TimeLimitRemindRecord deadLineRecord = getDao().getTimeLimitRemind(
                receiveTimeLimit.getInstanceId(), TimeLimitRemindTag.DEADLINE);
        // The "_1" suffix keeps this job name distinct from the warning job name for the same
        // instance.
        if (deadLineRecord == null && receiveTimeLimit.getDeadLine() != null)
        {
            //添加提醒任务
            Jobs.addJob(new TimeLimitRemindJob(receiveTimeLimit.getInstanceId(), TimeLimitRemindTag.DEADLINE),
                    receiveTimeLimit.getDeadLine(),
                    "receiveTimeLimit_remind_" + receiveTimeLimit.getInstanceId() + "_1");
        }
    }

    /**
     * 判断某个流程是否应该提醒<br>
     * 1.流程还未流转办结
     * @param instanceId
     * @return
     */
    public static boolean shouldRemind(Long instanceId) throws Exception
    {
        // A reminder is due only while the instance state is still unclosed.
        OdFlowInstance instance = getDao().load(OdFlowInstance.class, instanceId);
        return OdFlowInstanceState.unclosed.equals(instance.getState());
    }

    /**
     * 发送提醒
     *
     * @param tag
     * @param receiveTimeLimit
     * @throws Exception
     */
    public static void sendMessage(TimeLimitRemindTag tag, ReceiveTimeLimit receiveTimeLimit) throws Exception
    {
        String content;
        // Any tag other than WARN gets the deadline text.
        if (TimeLimitRemindTag.WARN.equals(tag))
        {
            content = Tools.getMessage("com.jalderia.ods.control.timelimit2.warnMessage", receiveTimeLimit);
        }
        else
        {
            content = Tools.getMessage("com.jalderia.ods.control.timelimit2.deadLineMessage", receiveTimeLimit);
        }

        sendMessage(tag, receiveTimeLimit.getInstanceId(), content);
    }

    /**
     * 发送短信消息
     *
     * @param instanceId
     * @param content
     */
    public static void sendMessage(TimeLimitRemindTag tag, Long instanceId, String content) throws Exception
    {
        Collection<Integer> userIds = getUserIdByInstanceId(instanceId);

        // Copying into a set removes duplicate ids. A user with several pending steps therefore
        // gets one message and one record.
        Set<Integer> userIdSet = new HashSet<Integer>(userIds);

        if (CollectionUtils.isNotEmpty(userIdSet))
        {
            for (Integer userId : userIdSet)
            {
                // A record is written right after each send. If an exception escapes, the users
                // still left get neither a message nor a record.
                sendMessage(userId, content);

                //添加提醒记录
                getDao().add(new TimeLimitRemindRecord(instanceId, userId, new Date(), tag));
            }
        }
    }

    /**
     * 发送消息
     *
     * @param userId
     * @param content
     */
    public static void sendMessage(Integer userId, String content)
    {
        // Builds a forced SMS under app "timelimit" and function "schedule", then sends it
        // immediately.
        Message message = new Message();
        message.setUserId(userId);
        message.setMessage(content);
        message.setApp("timelimit");
        message.setMethods("sms");
        message.setForce(true);
        message.setFunction("schedule");
        message.send();
    }

    /**
     * 获得未办理的步骤状态
     */
    public static int[] getNoDealStates()
    {
        // The array is created on the first call. The same array is returned every time, so
        // changing it changes every later step query.
        if (CollectionUtils.isEmpty(noDealStates))
        {
            // These step state codes are what the step query counts as not yet handled.
            noDealStates = new int[]{0, 2, 6, 7, 9, 10, 15};
        }
        return noDealStates;
    }

    public static Collection<Integer> getUserIdByInstanceId(Long instanceId) throws Exception
    {
        // The users are the owners of the instance's steps whose state is in getNoDealStates.
        return getDao().getUserIdByInstanceId(instanceId, getNoDealStates());
    }

    public static List<ReceiveTimeLimit> getReceiveTimeLimit(Date time) throws Exception
    {
        return getDao().getReceiveTimeLimit(time);
    }

    public static ReceiveTimeLimitDao getDao()
    {
        // Calls get on the provider at each use rather than keeping a DAO.
        return daoProvider.get();
    }
}
