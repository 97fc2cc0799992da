/*
 * Integration tests that drive the document-flow module through the running app server's admin
 * client and through jobs built by the bean container, then read the results back through the flow
 * DAO. Every test starts its own send flows under one business model created once for the class,
 * so the business is the only state the tests share. Tests that need a finished flow get one from
 * handledSendFlow before a page or job acts on it. Page answers are checked by substrings and by
 * the order in which titles appear.
 */
package com.jalderia.ods.flow;

import com.jalderia.AppServer;
import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.e_oa.entity.yf.ApprovalInstance;
import com.jalderia.ods.exchange.Send;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.SystemFlowStep;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.cyan.nest.BeanContainer;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The document flow's pages and start jobs: opening a send's flow, the signers of send flows, the send records of
 * sent flows, the rebuilt step query rows, the send number log and the users' work lists.
 */
public class FlowTest
{
    /**
     * Shared by every test and set once in setUp, so all flows started here belong to the same
     * send business.
     */
    private static BusinessModel business;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // Made once per class run, so flows from earlier tests stay in this business; each test
        // therefore uses titles no other test uses.
        business = OdFlowTestData.business("发文测试业务", "send");
    }

    /**
     * A send flow whose first step was handled by the admin, marked sent.
     */
    private static OdFlowStartContext handledSendFlow(String title) throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", title);
        // The started flow's current step is written back with state 3, so the admin counts as
        // having handled it and the signer tests can expect 管理员.
        SystemFlowStep step = OdSystemFlowDao.getInstance().getFlowStep(flow.getStepId());
        step.setState(3);
        OdFlowTestData.dao().update(step);

        // The send row ties the instance to its document, with dept 1 and user 1 as sender and
        // creator; setSended(true) and a send time make it a sent flow.
        SendFlowInstance send = new SendFlowInstance();
        send.setInstanceId(flow.getInstanceId());
        send.setDocumentId(flow.getDocumentId());
        send.setSendDeptId(1);
        send.setCreateDeptId(1);
        send.setCreateUserId(1);
        send.setSended(true);
        send.setSendTime(new Date());
        OdFlowTestData.dao().add(send);
        return flow;
    }

    @Test
    public void sendOpensTheFlowPageOfItsStep() throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", "打开发文测试");
        Long sendId = OdFlowTestData.send(flow, OdFlowTestData.dept("打开发文收文单位").getDeptId());

        // saveOnly is passed to the open page, and the test expects it carried on into the link to
        // the step's flow page.
        String answer = AppServer.admin().get("/ods/flow/send/" + sendId + "/open?saveOnly=true");
        assertTrue(answer, answer.contains("/ods/flow/send?stepId=" + flow.getStepId()
                + "&showType=bureau&readOnly=true&saveOnly=true"));
    }

    @Test
    public void signsAreWorkedOutByPageAndStartJob() throws Exception
    {
        OdFlowStartContext byPage = handledSendFlow("签署页面测试");
        OdFlowStartContext byJob = handledSendFlow("签署任务测试");

        AppServer.Client admin = AppServer.admin();
        // The page path works out the signers for one instance and stores them on its send row.
        admin.get("/ods/initSign?instanceId=" + byPage.getInstanceId());
        assertEquals(200, admin.getStatus());
        assertEquals("管理员", OdFlowTestData.dao().getSendFlowInstance(byPage.getInstanceId()).getSigns());

        // byJob never went through the page, so its stored signs can only come from the start job.
        BeanContainer.getContainer().create(SignsInit.class).run();
        assertEquals("管理员", OdFlowTestData.dao().getSendFlowInstance(byJob.getInstanceId()).getSigns());

        // asked for before they are stored, they are worked out and answered
        OdFlowStartContext asked = handledSendFlow("签署读取测试");
        assertEquals("管理员", Tools.getBean(OdSignService.class).getSigns(asked.getInstanceId()));
    }

    @Test
    public void sendRecordsAreAddedForSentFlows() throws Exception
    {
        OdFlowStartContext flow = handledSendFlow("补发文记录测试");

        // The job adds a Send for a sent flow that has none, taking the title from the flow and
        // dept 1 from the send row.
        BeanContainer.getContainer().create(SendRecordsInit.class).run();

        Send send = OdFlowTestData.dao().getSendByInstanceId(flow.getInstanceId());
        assertNotNull(send);
        assertEquals("补发文记录测试", send.getTitle());
        assertEquals(Integer.valueOf(1), send.getDeptId());
    }

    @Test
    public void stepQueryRowsAreRebuilt() throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", "重建步骤测试");
        OdFlowDao dao = OdFlowTestData.dao();
        // Removing the instance's rows means any row found afterwards must come from the job.
        dao.executeOql("delete from OdFlowStepQ where instanceId=:1", flow.getInstanceId());

        RefreshStepQJob job = BeanContainer.getContainer().create(RefreshStepQJob.class);
        // The config name carries the instance id, so each run has its own name, and the id bounds
        // end the job's window at this flow.
        job.setConfigName("test" + flow.getInstanceId());
        job.setMinInstanceId(flow.getInstanceId() - 1);
        job.setMaxInstanceId(flow.getInstanceId());
        job.run();

        List<OdFlowStepQ> rows = dao.oqlQuery("select q from OdFlowStepQ q where q.instanceId=:1",
                flow.getInstanceId());
        // The rebuilt row is the flow's only open step: the first node 拟稿, held by user 1, the
        // admin who started it.
        assertEquals(1, rows.size());
        assertEquals("拟稿", rows.get(0).getNodeName());
        assertEquals(Integer.valueOf(1), rows.get(0).getUserId());
    }

    @Test
    public void stepQueryRowsAreRebuiltInSegments() throws Exception
    {
        OdFlowStartContext first = OdFlowTestData.start(business, "send", "分段重建一");
        OdFlowStartContext second = OdFlowTestData.start(business, "send", "分段重建二");
        OdFlowDao dao = OdFlowTestData.dao();
        dao.executeOql("delete from OdFlowStepQ where instanceId in :1",
                Arrays.asList(first.getInstanceId(), second.getInstanceId()));

        RefreshStepQJob1 job = BeanContainer.getContainer().create(RefreshStepQJob1.class);
        // With an interval of 1 the segments are one instance wide; the test expects the later
        // second flow to be rebuilt as well as the first.
        job.setFirstEnd(first.getInstanceId());
        job.setInterval(1);
        job.setLastStart(first.getInstanceId());
        job.run();

        // each segment is refreshed by its own job in the background
        String count = "select count(q) from OdFlowStepQ q where q.instanceId in :1";
        List<Long> ids = Arrays.asList(first.getInstanceId(), second.getInstanceId());
        // Polls up to 100 times at 100 ms, about ten seconds, until both rows exist; if they never
        // do, the loop ends and the asserts below fail.
        for (int i = 0; i < 100 && ((Number) dao.oqlQueryFirst(count, ids)).intValue() < 2; i++)
            Thread.sleep(100);
        assertEquals(1, dao.oqlQuery("select q from OdFlowStepQ q where q.instanceId=:1",
                first.getInstanceId()).size());
        assertEquals(1, dao.oqlQuery("select q from OdFlowStepQ q where q.instanceId=:1",
                second.getInstanceId()).size());
    }

    @Test
    public void sendNumberLogsOfAnInstanceAreListed() throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", "文号变更测试");
        // A log row for this instance holding the number before and after the change, made by user
        // 1.
        SendNumberChangeLog log = new SendNumberChangeLog();
        log.setInstanceId(flow.getInstanceId());
        log.setBeforeUpdate("旧文号〔2026〕1号");
        log.setAfterValue("新文号〔2026〕2号");
        log.setOperateTime(new Date());
        log.setUserId(1);
        OdFlowTestData.dao().add(log);

        AppServer.Client admin = AppServer.admin();
        String list = admin.get("/ods/flow/instance_sendNumber_log?instanceId=" + flow.getInstanceId());
        assertEquals(200, admin.getStatus());
        assertTrue(list, list.contains("旧文号〔2026〕1号") && list.contains("新文号〔2026〕2号"));
        // The list shows the user's name, not the stored user id 1.
        assertTrue(list, list.contains("管理员"));
        // An id 1000 higher points to an instance without this log, checking that the list is
        // filtered by instanceId.
        String other = admin.get("/ods/flow/instance_sendNumber_log?instanceId=" + (flow.getInstanceId() + 1000));
        assertTrue(other, !other.contains("旧文号〔2026〕1号"));
    }

    @Test
    public void userWorkListShowsTheUsersSteps() throws Exception
    {
        OdFlowTestData.start(business, "send", "用户办事测试");

        AppServer.Client admin = AppServer.admin();
        // userId=1 is the admin, who holds the first step of the flow just started.
        String list = admin.get("/ods/flow/userworksheet?userId=1");
        assertEquals(list, 200, admin.getStatus());
        assertTrue(list, list.contains("用户办事测试"));
    }

    @Test
    public void workListHeadersOrderItByTheFieldsTheyDeclareOnly() throws Exception
    {
        for (String text : new String[]{"排序测试A", "排序测试B"})
        {
            // the title the list shows and orders by is the one a save of the form writes
            OfficeDocument document = OdFlowTestData.start(business, "send", text).getDocument();
            document.setTitleText(text);
            OdFlowTestData.dao().update(document);
        }

        AppServer.Client admin = AppServer.admin();
        // Both titles contain 排序测试, so the filter keeps both; orderBy.name is appended next.
        String list = "/ods/flow/worksheet/showList?title=" + URLEncoder.encode("排序测试", "UTF-8") + "&orderBy.name=";
        // The column's declared order field, URL-encoded because it is sent as a query value.
        String title = URLEncoder.encode(AbstractOdWorkSheetItemList.TITLE_TEXT, "UTF-8");
        String asc = admin.get(list + title + "&orderBy.type=asc");
        // Ascending by title puts A before B; desc below reverses this.
        assertTrue(asc, asc.indexOf("排序测试A") < asc.indexOf("排序测试B"));
        String desc = admin.get(list + title + "&orderBy.type=desc");
        assertTrue(desc, desc.indexOf("排序测试B") < desc.indexOf("排序测试A"));
        // od.title is no column's order field: the newest stay first
        String other = admin.get(list + "od.title&orderBy.type=asc");
        // indexOf > 0 makes sure B is listed at all before its place is compared; B was started
        // later, so in the default order it comes first.
        assertTrue(other, other.indexOf("排序测试B") > 0 && other.indexOf("排序测试B") < other.indexOf("排序测试A"));
    }

    @Test
    public void approvalWorkListFiltersBySignsAndStopsAFlow() throws Exception
    {
        OdFlowStartContext waiting = OdFlowTestData.start(business, "send", "待签批呈批件");
        OdFlowStartContext signed = OdFlowTestData.start(business, "send", "已签批呈批件");
        for (OdFlowStartContext flow : new OdFlowStartContext[]{waiting, signed})
        {
            // Each flow gets an approval row needing two leaders: waiting has one signature of two
            // and signed has both, which splits them between approvalStatus 0 and 1.
            ApprovalInstance approval = new ApprovalInstance();
            approval.setInstanceId(flow.getInstanceId());
            approval.setUserId(1);
            approval.setApprovalTime(new java.sql.Date(System.currentTimeMillis()));
            approval.setLeaderCount(2);
            approval.setApprovalCount(flow == signed ? 2 : 1);
            OdFlowTestData.dao().add(approval);
        }

        AppServer.Client admin = AppServer.admin();
        String list = admin.get("/ods/flow/eoaworksheet?type=todo&approvalStatus=0");
        assertEquals(list, 200, admin.getStatus());
        assertTrue(list, list.contains("待签批呈批件") && !list.contains("已签批呈批件"));
        list = admin.get("/ods/flow/eoaworksheet?type=todo&approvalStatus=1");
        assertTrue(list, list.contains("已签批呈批件") && !list.contains("待签批呈批件"));

        // Stopping by the signed flow's step id must close its whole instance, checked through the
        // instance state below.
        admin.post("/ods/flow/eoaworksheet/stopEoa", "stepId", signed.getStepId().toString());
        assertEquals(200, admin.getStatus());
        assertEquals(OdFlowInstanceState.closed,
                OdFlowTestData.dao().getOdFlowInstance(signed.getInstanceId()).getState());
    }
}
