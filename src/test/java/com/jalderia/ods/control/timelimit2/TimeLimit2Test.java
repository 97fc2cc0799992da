/*
 * Tests the time limits of received documents against a shared GeneralDao. flowWithLimit stores an
 * unclosed flow instance and one step for user 1, both under one new id. It adds a
 * ReceiveTimeLimit only when a date is given. reminders reads the reminder records of an instance
 * for one tag. The tests run OverTimeRemindJob, ReceiveTimeLimitRemindStart and TimeLimitRemindJob
 * directly, and post to TimeLimitPage as admin and as another user. They then check records,
 * states and deadlines.
 */
package com.jalderia.ods.control.timelimit2;

import com.jalderia.AppServer;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.ods.flow.OdFlowStepQ;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.OrganData;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.cyan.nest.BeanContainer;
import net.cyan.thunwind.dao.GeneralDao;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Time limits of received documents: the daily overdue reminder, the reminders re-armed at start, one
 * reminder job, and the page that sets a limit.
 */
public class TimeLimit2Test
{
    /**
     * The counter starts from the clock's last eight millisecond digits times ten. With digits
     * 12345678 it starts at 123456780, and the first id is 123456781.
     */
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 100000000L * 10);

    private static GeneralDao dao;

    @BeforeClass
    public static void start() throws Exception
    {
        AppServer.url("/");
        dao = Tools.getBean(GeneralDao.class);
    }

    /**
     * An open flow instance with one step waiting for user 1, and its time limit.
     */
    static Long flowWithLimit(Date deadLine, Date warnTime) throws Exception
    {
        Long instanceId = IDS.incrementAndGet();
        OdFlowInstance instance = new OdFlowInstance();
        instance.setInstanceId(instanceId);
        instance.setTitle("限时文" + instanceId);
        instance.setDeptId(1);
        instance.setState(OdFlowInstanceState.unclosed);
        instance.setStartTime(new Date());
        dao.add(instance);
        OdFlowStepQ step = new OdFlowStepQ();
        // The step takes the instance's own id as its step id, since each flow here has one step.
        step.setStepId(instanceId);
        step.setInstanceId(instanceId);
        step.setUserId(1);
        step.setState(0);
        step.setReceiveTime(new Date());
        dao.add(step);
        // With both dates null no limit row exists, which the page tests rely on when they first
        // expect load to give null.
        if (deadLine != null || warnTime != null)
            dao.add(new ReceiveTimeLimit(instanceId, deadLine, warnTime));
        return instanceId;
    }

    static List<TimeLimitRemindRecord> reminders(Long instanceId, TimeLimitRemindTag tag) throws Exception
    {
        return dao.oqlQuery("select t from TimeLimitRemindRecord t where instanceId=:1 and tag=:2",
                TimeLimitRemindRecord.class, instanceId, tag);
    }

    private static Date days(int days)
    {
        // The long constant keeps the product from overflowing int. For example, days(-5) gives
        // five days before now.
        return new Date(System.currentTimeMillis() + days * 86400000L);
    }

    @Test
    public void overTimeRemindJobRemindsTheDealersOfLateFlows() throws Exception
    {
        // late is due one day ago with the warning two days ago, and tooLate is due five days ago.
        Long late = flowWithLimit(days(-1), days(-2));
        Long tooLate = flowWithLimit(days(-5), days(-6));

        OverTimeRemindJob job = BeanContainer.getContainer().create(OverTimeRemindJob.class);
        // With messageDay -2, the flow due one day ago must get one DEADLINE reminder for user 1,
        // and the flow due five days ago must get none.
        job.setMessageDay(-2);
        job.run();

        List<TimeLimitRemindRecord> records = reminders(late, TimeLimitRemindTag.DEADLINE);
        assertEquals(1, records.size());
        assertEquals(Integer.valueOf(1), records.get(0).getUserId());
        assertTrue(reminders(tooLate, TimeLimitRemindTag.DEADLINE).isEmpty());
    }

    @Test
    public void remindStartArmsTheRemindersOfComingLimits() throws Exception
    {
        // The warning falls half a second ahead and the deadline two days ahead. Once armed, only
        // WARN should fire during the test.
        Long instanceId = flowWithLimit(days(2), new Date(System.currentTimeMillis() + 500));

        BeanContainer.getContainer().create(ReceiveTimeLimitRemindStart.class).run();

        // Polls up to 50 times at 200 ms, about ten seconds, for the WARN reminder.
        for (int i = 0; i < 50 && reminders(instanceId, TimeLimitRemindTag.WARN).isEmpty(); i++)
            Thread.sleep(200);
        assertEquals(1, reminders(instanceId, TimeLimitRemindTag.WARN).size());
        assertTrue(reminders(instanceId, TimeLimitRemindTag.DEADLINE).isEmpty());
    }

    @Test
    public void timeLimitRemindJobRemindsOnce() throws Exception
    {
        Long instanceId = flowWithLimit(days(-1), days(-2));

        new TimeLimitRemindJob(instanceId, TimeLimitRemindTag.DEADLINE).run();
        // A second run for the same instance and tag must not add a record.
        new TimeLimitRemindJob(instanceId, TimeLimitRemindTag.DEADLINE).run();

        assertEquals(1, reminders(instanceId, TimeLimitRemindTag.DEADLINE).size());
    }

    @Test
    public void pageSavesTheLimitOntoTheFlow() throws Exception
    {
        Long instanceId = flowWithLimit(null, null);
        AppServer.Client admin = AppServer.admin();
        String url = "/com/jalderia/ods/control/timelimit2/TimeLimitPage/save";

        // The warning time comes after the deadline here, so the page refuses it and stores no
        // limit.
        String refused = admin.post(url, "receiveTimeLimit.instanceId", instanceId.toString(),
                "receiveTimeLimit.deadLine", "2030-05-20 17:00", "receiveTimeLimit.warnTime", "2030-05-25 17:00");
        assertTrue(refused, refused.contains("办结时限不能在提醒时限时间之前"));
        assertEquals(null, dao.load(ReceiveTimeLimit.class, instanceId));

        // A valid limit is saved, and its deadline is also copied onto the flow instance, which
        // the next two checks compare.
        admin.post(url, "receiveTimeLimit.instanceId", instanceId.toString(),
                "receiveTimeLimit.deadLine", "2030-05-20 17:00", "receiveTimeLimit.warnTime", "2030-05-18 09:00");
        assertEquals(200, admin.getStatus());
        OdFlowInstance instance = dao.load(OdFlowInstance.class, instanceId);
        assertEquals("2030-05-20 17:00", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(instance.getDeadline()));
        assertEquals(instance.getDeadline(), dao.load(ReceiveTimeLimit.class, instanceId).getDeadLine());
    }

    @Test
    public void onlyADealerChangesALimitAndAFinalOneIsKept() throws Exception
    {
        String url = "/com/jalderia/ods/control/timelimit2/TimeLimitPage/save";
        Long instanceId = flowWithLimit(null, null);
        // This user is not user 1, who holds the waiting step, so the save must fail with no limit
        // stored.
        AppServer.Client other = OrganData.signIn(OrganData.user("时限旁人", "", 1));
        other.post(url, "receiveTimeLimit.instanceId", instanceId.toString(),
                "receiveTimeLimit.deadLine", "2030-05-20 17:00", "receiveTimeLimit.warnTime", "2030-05-18 09:00");
        assertTrue(other.getStatus() >= 400);
        assertEquals(null, dao.load(ReceiveTimeLimit.class, instanceId));

        AppServer.Client admin = AppServer.admin();
        // A limit saved as FINAL must survive a later DRAFT save with other dates. That later save
        // fails, and the May deadline is kept.
        admin.post(url, "receiveTimeLimit.instanceId", instanceId.toString(), "state", "FINAL",
                "receiveTimeLimit.deadLine", "2030-05-20 17:00", "receiveTimeLimit.warnTime", "2030-05-18 09:00");
        assertEquals(TimeLimitState.FINAL, dao.load(ReceiveTimeLimit.class, instanceId).getState());
        admin.post(url, "receiveTimeLimit.instanceId", instanceId.toString(), "state", "DRAFT",
                "receiveTimeLimit.deadLine", "2030-06-20 17:00", "receiveTimeLimit.warnTime", "2030-06-18 09:00");
        assertTrue(admin.getStatus() >= 400);
        ReceiveTimeLimit kept = dao.load(ReceiveTimeLimit.class, instanceId);
        assertEquals(TimeLimitState.FINAL, kept.getState());
        assertEquals("2030-05-20 17:00", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(kept.getDeadLine()));
    }
}
