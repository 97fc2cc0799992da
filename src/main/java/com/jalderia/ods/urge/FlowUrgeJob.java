/*
 * Reminder job for urging a document flow instance, using UrgeJob's timing rules. It finds the
 * urge only while the instance exists, is unclosed and is flagged as urged. The reminder text,
 * built from the document title and urge content, goes to each step of the instance not yet dealt
 * with.
 */
package com.jalderia.ods.urge;

import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.ods.flow.OdFlowService;
import com.jalderia.ods.flow.OdSystemFlowDao;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.FlowApi;

import net.cyan.commons.util.Jobs;

public class FlowUrgeJob extends UrgeJob
{
    private Long instanceId;

    public FlowUrgeJob(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    protected String getJobId()
    {
        // updateJob uses the same id string, so its scheduling and the daily rescheduling in
        // UrgeJob.remind share one job id per instance.
        return "od_urge_" + instanceId;
    }

    protected OdUrge getUrge(UrgeDao dao) throws Exception
    {
        OdFlowInstance instance = dao.getInstance(instanceId);
        // A null urged flag counts as not urged, and any of these cases stops the reminder.
        if (instance == null || instance.getState() != OdFlowInstanceState.unclosed ||
            instance.isUrged() == null || !instance.isUrged())
            return null;
        else
            return dao.getFlowUrge(instanceId);
    }

    protected void sendMessage(OdUrge urge, UrgeDao dao) throws Exception
    {
        OdFlowInstance instance = dao.getInstance(instanceId);
        String title = instance.getDocument().getTitle();
        FlowApi.sendMessageToNoDealSteps(
            Tools.getMessage("com.jalderia.ods.urge.message", title, urge.getContent()), instanceId,
            OdFlowService.getPageUrl(instance.getType()),
            "ods/flow/" + instance.getType(), urge.getUserId(), OdSystemFlowDao.getInstance());
    }

    public static void updateJob(OdFlowUrge urge) throws Exception
    {
        Jobs.addJob(new FlowUrgeJob(urge.getInstanceId()), getRemindTime(urge), "od_urge_" + urge.getInstanceId());
    }
}
