/*
 * Tests urging. addCollect builds the chain a collect urge reads: a document, an open flow
 * instance, an unaccepted receive of department 1, and a Collect linking the receive to the
 * instance. waitForReminder polls the collect urge's last remind time until a reminder sets it.
 * The first test saves an urge through the page and checks validation, the urged flag, the
 * receive's new deadline, the reminder and the query page. The second runs FlowUrgeJob on a
 * started flow and checks the notice record and the message. The third runs UrgeStart and waits
 * for the reminder of an urge that is still open.
 */
package com.jalderia.ods.urge;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.jalderia.AppServer;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.Collect;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.ods.flow.OdFlowTestData;
import com.jalderia.platform.commons.Tools;

import net.cyan.nest.BeanContainer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Collect urging: setting an urge on a collect receive, the reminder job it schedules, the urge query, and the
 * start job that reschedules the reminders of urges still open; a flow urge's notices reaching the waiting steps'
 * handlers and recorded.
 */
public class UrgeTest
{
    /**
     * Holds the date-time pattern used to post the urge and limit times to the page.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * A collect receive of department 1 sent by a flow whose document has the title.
     */
    private static Long addCollect(String title, boolean urged) throws Exception
    {
        AppServer.url("/");
        UrgeDao dao = Tools.getBean(UrgeDao.class);
        OfficeDocument document = new OfficeDocument();
        document.setTitle(title);
        document.setSourceDept("来文单位UT");
        dao.add(document);
        OdFlowInstance instance = new OdFlowInstance();
        // The instance id is the document id plus a fixed offset, which keeps it apart from the
        // document's own id.
        instance.setInstanceId(document.getDocumentId() + 880000L);
        instance.setDocumentId(document.getDocumentId());
        instance.setDeptId(1);
        instance.setState(OdFlowInstanceState.unclosed);
        instance.setStartTime(new Date());
        dao.add(instance);
        ReceiveBase receive = new ReceiveBase();
        receive.setTitle(title);
        receive.setDeptId(1);
        receive.setDocumentId(document.getDocumentId());
        receive.setState(ReceiveState.noAccepted);
        dao.add(receive);
        Collect collect = new Collect();
        collect.setReceiveId(receive.getReceiveId());
        collect.setCollectInstanceId(instance.getInstanceId());
        collect.setDeptId(1);
        // The urged flag lets a test begin with a collect that is already urged, as UrgeStart
        // needs.
        collect.setUrged(urged);
        dao.add(collect);
        return receive.getReceiveId();
    }

    private static Date waitForReminder(Long receiveId) throws Exception
    {
        // Polls 150 times at 100 ms, about fifteen seconds, and returns null if no reminder ever
        // set the time; the callers assert on that value.
        for (int i = 0; i < 150; i++)
        {
            // getCollectUrge is dereferenced without a check, so the urge must already be stored
            // before this wait begins.
            Date last = Tools.getBean(UrgeDao.class).getCollectUrge(receiveId).getLastRemindTime();
            if (last != null)
                return last;
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void urgeIsSavedRemindedAndQueried() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        Long receiveId = addCollect("征求意见UT1", false);
        Date now = new Date();
        // A one-time urge starting now, with a limit one day later.
        admin.post("/com/jalderia/ods/urge/CollectUrgePage/save", "receiveIds", receiveId.toString(), "urge.content", "请尽快反馈UT1",
                "urge.remindType", "once", "urge.urgeTime", FORMAT.format(now),
                "urge.limitTime", FORMAT.format(new Date(now.getTime() + 86400000L)));
        assertEquals(200, admin.getStatus());
        // an urge without its content is refused with the word of the field
        assertEquals("催办内容不能为空", admin.post("/com/jalderia/ods/urge/CollectUrgePage/save", "receiveIds",
                receiveId.toString(), "urge.content", "", "urge.remindType", "once", "urge.urgeTime", FORMAT.format(now)));
        assertEquals(400, admin.getStatus());

        UrgeDao dao = Tools.getBean(UrgeDao.class);
        assertTrue(dao.getCollect(receiveId).isUrged());
        ReceiveBase receive = dao.getReceiveBase(receiveId);
        // Saving the urge must give the receive a deadline while its title and other data stay
        // unchanged.
        assertNotNull(receive.getDeadline());
        assertEquals("the receive keeps its data", "征求意见UT1", receive.getTitle());
        assertNotNull("the reminder job ran", waitForReminder(receiveId));

        String list = admin.get("/od/collectUrge/query?deptId=1");
        assertEquals(list, 200, admin.getStatus());
        assertTrue(list, list.contains("征求意见UT1") && list.contains("请尽快反馈UT1"));
    }

    @Test
    public void flowUrgeNotifiesTheWaitingStepsAndIsRecorded() throws Exception
    {
        // A send flow is started from test data, and its instance is flagged urged with one urge
        // row before the job runs.
        OdFlowStartContext flow = OdFlowTestData.start(OdFlowTestData.business("督办UT3", "send"), "send", "督办件UT3");
        UrgeDao dao = Tools.getBean(UrgeDao.class);
        OdFlowInstance instance = dao.getInstance(flow.getInstanceId());
        instance.setUrged(true);
        dao.update(instance);
        OdFlowUrge urge = new OdFlowUrge();
        urge.setInstanceId(flow.getInstanceId());
        urge.setContent("请尽快办理UT3");
        urge.setRemindType(UrgeRemindType.once);
        urge.setUrgeTime(new Date());
        urge.setUserId(1);
        dao.add(urge);

        // The job is constructed with the instance id and run directly in the test thread.
        new FlowUrgeJob(flow.getInstanceId()).run();

        // recorded as sent by the urging user (then the time), to the step's handler, who gets it as a message
        String list = AppServer.admin().get("/flow/step_notify?instanceId=" + flow.getInstanceId());
        // (?s) lets . match line breaks; the row must show the urging user, then a time starting
        // with four digits, then the content, and later the handler's cell.
        assertTrue(list, list.matches("(?s).*<td>管理员</td><td>\\d{4}-.*请尽快办理UT3.*<td>管理员</td>.*"));
        String messages = "select count(m) from ImMessage m where m.userId=1 and m.content like :1";
        // Messages are matched with a LIKE ending in the content, and polled up to 50 times at 100
        // ms before exactly one is required.
        for (int i = 0; i < 50 && ((Number) dao.oqlQueryFirst(messages, "%请尽快办理UT3")).longValue() == 0; i++)
            Thread.sleep(100);
        assertEquals(1L, ((Number) dao.oqlQueryFirst(messages, "%请尽快办理UT3")).longValue());
    }

    @Test
    public void urgeStartSchedulesTheOpenUrgesReminders() throws Exception
    {
        Long receiveId = addCollect("征求意见UT2", true);
        CollectUrge urge = new CollectUrge();
        urge.setReceiveId(receiveId);
        urge.setContent("请反馈UT2");
        urge.setRemindType(UrgeRemindType.once);
        urge.setUrgeTime(new Date());
        urge.setUserId(1);
        Tools.getBean(UrgeDao.class).add(urge);

        // UrgeStart must find this urge on a collect that is still urged and schedule its
        // reminder; the wait below proves the reminder ran.
        BeanContainer.getContainer().create(UrgeStart.class).run();
        assertNotNull("the reminder job ran", waitForReminder(receiveId));
    }
}
