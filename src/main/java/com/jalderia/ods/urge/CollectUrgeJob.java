/*
 * A scheduled reminder for the urge on one collect receive record, built on UrgeJob. The job id,
 * od_collecturge_ plus the receive id, ties each receive record to one scheduled job, and
 * updateJob registers the job with Jobs under that id at the time getRemindTime computes. getUrge
 * returns null once the collect is no longer urged or its receive record has reached a late state,
 * and the stored urge otherwise. sendMessage builds a forced message, by the online methods plus
 * sms, to the receiving department.
 */
package com.jalderia.ods.urge;

import com.jalderia.ods.exchange.Collect;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveType;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowService;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.Message;

import java.util.List;

import net.cyan.commons.util.Jobs;

/**
 * 汇总督办的提醒任务：到督办时间时提醒收文部门办理
 */
public class CollectUrgeJob extends UrgeJob
{
    private Long receiveId;

    public CollectUrgeJob(Long receiveId)
    {
        this.receiveId = receiveId;
    }

    protected String getJobId()
    {
        // Matches the id passed to Jobs in updateJob; the two must stay in step.
        return "od_collecturge_" + receiveId;
    }

    /**
     * 汇总件已办结或已取消督办时不再提醒
     */
    protected OdUrge getUrge(UrgeDao dao) throws Exception
    {
        Collect collect = dao.getCollect(receiveId);
        if (collect == null || !collect.isUrged())
            return null;

        ReceiveBase receiveBase = dao.getReceiveBase(receiveId);
        // Ordinals 0 to 2 of ReceiveState count as still open; a missing state or any ordinal of 3
        // or more stops reminders, so this depends on the declaration order of ReceiveState.
        if (receiveBase == null || receiveBase.getState() == null || receiveBase.getState().ordinal() >= 3)
            return null;

        return dao.getCollectUrge(receiveId);
    }

    protected void sendMessage(OdUrge urge, UrgeDao dao) throws Exception
    {
        ReceiveBase receiveBase = dao.getReceiveBase(receiveId);
        // The linked document's title is preferred; the receive record's own title is used when no
        // document is attached.
        String title = receiveBase.getDocument() == null ? receiveBase.getTitle()
                : receiveBase.getDocument().getTitle();

        Message message = new Message();
        message.setApp("odexchange");
        message.setMessage(Tools.getMessage("com.jalderia.ods.urge.message", title, urge.getContent()));
        message.setSender(urge.getUserId());

        // 未接收时打开接收页面，已接收时打开流程的第一步
        if (receiveBase.getState().ordinal() == 0)
        {
            // Ordinal 0, the first declared state, gets the collect receive page links.
            message.setUrls(ReceiveBase.getReceiveUrls(ReceiveType.collect));
        }
        else
        {
            // Otherwise the newest flow instance started from this record is used; if there is
            // none, the message goes out without a link.
            OdFlowInstance instance = dao.getOdFlowInstanceByReceiveId(receiveId);
            if (instance != null)
                message.setUrl(OdFlowService.getFirstStepUrl(instance));
        }

        // The list returned by getOnlineMethods is changed in place by adding sms before it is set
        // on the message.
        List<String> methods = Message.getOnlineMethods();
        methods.add("sms");
        message.setMethods(methods);
        message.setForce(true);
        message.sendTo("od_exchange_notify", receiveBase.getDeptId());
    }

    public static void updateJob(CollectUrge urge) throws Exception
    {
        // Scheduled at getRemindTime(urge) from UrgeJob, under the same id that getJobId builds.
        Jobs.addJob(new CollectUrgeJob(urge.getReceiveId()), getRemindTime(urge),
                "od_collecturge_" + urge.getReceiveId());
    }
}
