/*
 * Checks how documents are exchanged between departments, through admin HTTP pages, jobs run
 * directly from the bean container, and DAO reads of the rows they change. One business is made
 * before all tests, and each test sends a flow to departments named only for it, so list checks by
 * name see only that test's rows. receiveOf finds the receive made when a flow's document is sent
 * to one department.
 */
package com.jalderia.ods.exchange;

import com.jalderia.AppServer;
import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.flow.OdFlowDao;
import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.ods.flow.OdFlowTestData;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.UserRole;

import java.net.URLEncoder;
import java.util.Date;

import net.cyan.nest.BeanContainer;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The exchange of documents between departments: who handles which sending department, the notify job, the
 * collect (征求意见) tracking with withdrawal and its log, and the send and special-receive lists.
 */
public class ExchangeTest
{
    private static BusinessModel business;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // Made with the "send" argument that every start below repeats.
        business = OdFlowTestData.business("交换测试业务", "send");
    }

    /**
     * The tests send each flow to a single department, so the first receive of the document is the
     * one that send made.
     */
    private static ReceiveBase receiveOf(OdFlowStartContext flow) throws Exception
    {
        return OdFlowTestData.dao().oqlQueryFirst("select r from ReceiveBase r where r.documentId=:1",
                flow.getDocumentId());
    }

    /**
     * Saves a pair of user and sending department, lists it filtered and unfiltered, checks that
     * the modify page lists the users, then deletes the pair by department.
     */
    @Test
    public void userSendDeptsAreSavedListedAndDeleted() throws Exception
    {
        Dept dept = OdFlowTestData.dept("来文单位甲");
        AppServer.Client admin = AppServer.admin();

        // User 1 is the admin, whose display name the list must show next to the department.
        admin.post("/usersenddept/save", "deptIds", dept.getDeptId().toString(), "userIds", "1");
        assertEquals(200, admin.getStatus());
        String list = admin.get("/affairs/usersenddept?deptIds=" + dept.getDeptId());
        assertTrue(list, list.contains("来文单位甲") && list.contains("管理员"));
        // the conditions are chosen in the department tree and the user selector
        assertTrue(list, list.contains("name=\"deptIds\" value=\"" + dept.getDeptId() + "\" checked")
                && list.contains("PageUserSelector/queryItems"));
        String modify = admin.get("/ods/exchange/showmodify/" + dept.getDeptId());
        // The users are embedded as JSON in an HTML attribute, so their quotes appear escaped as
        // &quot;.
        assertTrue(modify, modify.contains("data-users=\"[{&quot;userId&quot;:1,"));
        // with no department ticked every pair is listed
        list = admin.get("/affairs/usersenddept");
        // The check looks for the name inside a table cell because the department tree on the same
        // page also shows it.
        assertTrue(list, list.contains("<td>来文单位甲"));

        admin.post("/usersenddept/delete", "deptIds", dept.getDeptId().toString());
        assertEquals(200, admin.getStatus());
        list = admin.get("/affairs/usersenddept");
        // After the delete, the name can still appear in the tree but no longer in a table cell,
        // which is why the check is limited to cells.
        assertFalse(list, list.contains("<td>来文单位甲"));
    }

    /**
     * One receive that has not yet been notified and one back (a return) are set up, and one run
     * of the notify job marks both as notified. The job also queues a message to the admin, which
     * is awaited separately.
     */
    @Test
    public void notifyJobMarksNewReceivesAndBacksNotified() throws Exception
    {
        // the admin holds a role in the receiving department, which the shipped data lets take the exchange notices
        OdFlowDao dao = OdFlowTestData.dao();
        Dept receiving = OdFlowTestData.dept("通知收文单位");
        dao.add(new UserRole(1, receiving.getDeptId(), 1));
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", "通知任务测试");
        OdFlowTestData.send(flow, receiving.getDeptId());
        ReceiveBase receive = receiveOf(flow);
        assertFalse(receive.isNotified());
        // Counts the admin's messages with this exact text; the count is compared before and after
        // the job, so messages left by earlier runs cannot make the check pass.
        String messages = "select count(m) from ImMessage m where m.userId=1 and m.content=:1";
        String notice = "收到公文《通知任务测试》，请及时接收";
        long before = ((Number) dao.oqlQueryFirst(messages, notice)).longValue();

        OdFlowStartContext backed = OdFlowTestData.start(business, "send", "退回通知测试");
        OdFlowTestData.send(backed, OdFlowTestData.dept("退回单位").getDeptId());
        // The back is keyed by the receive it returns, which is why it is read back below with
        // getReceiveId.
        Back back = new Back();
        back.setReceiveId(receiveOf(backed).getReceiveId());
        back.setReason("不属本单位");
        back.setBackTime(new Date());
        OdFlowTestData.dao().add(back);

        // run is called directly on a bean from the container, so the job finishes before the
        // checks that follow.
        BeanContainer.getContainer().create(ExchangeNotifyJob.class).run();

        assertTrue(dao.get(ReceiveBase.class, receive.getReceiveId()).isNotified());
        assertTrue(dao.get(Back.class, back.getReceiveId()).isNotified());
        // the admin gets the notice of the new receive in words (sent by the message queue)
        for (int i = 0; i < 50 && ((Number) dao.oqlQueryFirst(messages, notice)).longValue() == before; i++)
            Thread.sleep(100);
        assertTrue(((Number) dao.oqlQueryFirst(messages, notice)).longValue() > before);
    }

    /**
     * Marks a sent receive as a collect and links a Collect row to it. The tracking page, the
     * instance query and the withdrawal are then checked, with the receive ending in the withdrawn
     * state and the receive log naming the admin and the department.
     */
    @Test
    public void collectsAreTrackedWithdrawnAndLogged() throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", "征求意见跟踪测试");
        OdFlowTestData.send(flow, OdFlowTestData.dept("征求意见单位").getDeptId());
        ReceiveBase receive = receiveOf(flow);
        // The type is changed on the stored receive so that the collect pages count it as a
        // collect.
        receive.setType(ReceiveType.collect);
        OdFlowDao dao = OdFlowTestData.dao();
        dao.update(receive);
        Collect collect = new Collect();
        collect.setReceiveId(receive.getReceiveId());
        collect.setCollectInstanceId(flow.getInstanceId());
        collect.setDocumentId(flow.getDocumentId());
        // The Collect shares the receive's id and points at the flow's instance and document, the
        // keys the tracking and query pages search by.
        dao.add(collect);

        AppServer.Client admin = AppServer.admin();
        String track = admin.get("/ods/collecttrack?instanceId=" + flow.getInstanceId());
        assertEquals(track, 200, admin.getStatus());
        assertTrue(track, track.contains("征求意见单位") && track.contains("从选择的部门撤回"));
        String instances = admin.get("/ods/collectinstancequery?deptId=1&title="
                + URLEncoder.encode("征求意见跟踪", "UTF-8"));
        assertEquals(instances, 200, admin.getStatus());
        assertTrue(instances, instances.contains("征求意见跟踪测试"));
        String answered = admin.get("/ods/collectinstancequery?deptId=1&noEnd=false&title="
                + URLEncoder.encode("征求意见跟踪", "UTF-8"));
        // With noEnd=false the query leaves out this collect, which has had no answer.
        assertFalse(answered, answered.contains("征求意见跟踪测试"));

        admin.post("/ods/collect/" + receive.getReceiveId() + "/withdraw");
        assertEquals(200, admin.getStatus());
        // Withdrawal is posted to an address that holds the receive id, and it changes the
        // receive's state.
        assertEquals(ReceiveState.withdrawn, dao.get(ReceiveBase.class, receive.getReceiveId()).getState());

        String log = admin.get("/ods/receivelog?documentId=" + flow.getDocumentId());
        assertEquals(log, 200, admin.getStatus());
        assertTrue(log, log.contains("管理员") && log.contains("征求意见单位"));
    }

    /**
     * A flow that was sent appears in the sent list filtered by part of its title; a flow that was
     * only started does not appear.
     */
    @Test
    public void sentDocumentsAreListedAndSearched() throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", "已发文件查询测试");
        OdFlowTestData.send(flow, OdFlowTestData.dept("已发文件收文单位").getDeptId());
        OdFlowTestData.start(business, "send", "未发的文件");

        AppServer.Client admin = AppServer.admin();
        String list = admin.get("/ods/sendlist1?title=" + URLEncoder.encode("已发文件", "UTF-8"));
        assertEquals(list, 200, admin.getStatus());
        assertTrue(list, list.contains("已发文件查询测试"));
        assertFalse(list, list.contains("未发的文件"));
    }

    /**
     * Two documents are sent to the same department, each with its Send row set to a different
     * sending department. Once the admin is paired with only one of those senders, the
     * special-receive list of the receiving department shows only the document from that sender.
     */
    @Test
    public void specialReceivesComeFromTheUsersSendDepts() throws Exception
    {
        Dept from = OdFlowTestData.dept("专报来文单位");
        Dept other = OdFlowTestData.dept("其他来文单位");
        Dept receiving = OdFlowTestData.dept("专报收文单位");
        OdFlowDao dao = OdFlowTestData.dao();
        for (Dept dept : new Dept[]{from, other})
        {
            OdFlowStartContext flow = OdFlowTestData.start(business, "send", "专报自" + dept.getDeptName());
            // send returns the id of the Send row it made, which is loaded here to change its
            // sending department.
            Long sendId = OdFlowTestData.send(flow, receiving.getDeptId());
            Send send = dao.get(Send.class, sendId);
            // Both documents now differ only in their sender, so the pairing alone decides which
            // one is listed.
            send.setDeptId(dept.getDeptId());
            dao.update(send);
        }
        // Pairs user 1, the admin who opens the list, with the first sending department only.
        dao.save(new UserSendDept(1, from.getDeptId()));

        AppServer.Client admin = AppServer.admin();
        String list = admin.get("/ods/recvspcllist?deptId=" + receiving.getDeptId());
        assertEquals(list, 200, admin.getStatus());
        assertTrue(list, list.contains("专报自专报来文单位"));
        assertFalse(list, list.contains("专报自其他来文单位"));
    }
}
