/*
 * Creates one published two-node flow in setUp and starts a fresh instance of it for each test
 * through PlatformStart, then drives the flow pages and the auto-send job against it. start builds
 * a business context for user 1 in department 1, so every instance is the admin's; the receivers
 * property set on node hg in setUp is what later sends and preset orders resolve to. The tests
 * share the static flowId and the flow tag tplat1flow, which the query, the job and the order
 * pages use to find the flow.
 */
package com.jalderia.platform.flow;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.BusinessContext;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.UserInfo;

import java.util.Date;
import java.util.List;

import net.cyan.nest.BeanContainer;
import net.cyan.thunwind.dao.GeneralDao;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The platform's flow pages and job over flows started on the platform's own flow tables: instance query and
 * control, the flow order and plan, the step auto-send job, and the message config, step notify and flow log
 * pages.
 */
public class PlatformFlowTest
{
    /**
     * A flow of the platform tables, started by the admin on a two-node flow (拟稿 → 核稿).
     */
    public static class PlatformStart extends FlowStartContext
    {
        /**
         * Set before start(); getIeFlowId returns it so the instance runs on the flow made in
         * setUp.
         */
        private Integer flowId;

        public void setFlowId(Integer flowId)
        {
            this.flowId = flowId;
        }

        @Override
        public Integer getIeFlowId()
        {
            return flowId;
        }

        @Override
        public Integer getIeFormId()
        {
            // No form is tied to these flows.
            return null;
        }
    }

    /**
     * Set once in setUp and read by start and by the page parameters.
     */
    private static Integer flowId;

    @BeforeClass
    public static void setUp() throws Exception
    {
        AppServer.url("/");
        FlowInfo flow = new FlowInfo();
        flow.setFlowName("tplat1平台流程");
        flow.setFlowTag("tplat1flow");
        flow.setDeptId(1);
        flow.setPublished(true);
        // Each line is one node; ng (拟稿) names hg (核稿) as its next node.
        flow.setNodes("ng:拟稿:hg\nhg:核稿");
        flow.setUpdateTime(new Date());
        Tools.getBean(GeneralDao.class).add(flow);
        // add fills the id, which the node lookup below and every test need.
        flowId = flow.getFlowId();
        // the receivers of 核稿 (no designer here: the node's "receivers" property)
        FlowApi.getFlow(flowId).getNode("hg").setProperty("receivers", "1");
    }

    private static PlatformStart start(String title) throws Exception
    {
        PlatformStart start = FlowStartContext.create(PlatformStart.class);
        start.setFlowId(flowId);
        BusinessContext context = new BusinessContext();
        context.setUser(new UserInfo(1, "管理员", 1));
        context.setBusinessDeptId(1);
        start.setBusinessContext(context);
        start.setFlowTag("tplat1flow");
        start.setTitle(title);
        // After start the context holds the new instance and step ids that the tests read.
        start.start();
        return start;
    }

    @Test
    public void instanceIsQueriedShownAndStopped() throws Exception
    {
        Long instanceId = start("tplat1控制测试").getInstanceId();
        AppServer.Client admin = AppServer.admin();

        // The title filter must match this instance and not the one the plan test starts.
        String query = admin.get("/flow/instance/query/loadPage?pageNo=1&flowTag=tplat1flow&title=tplat1"
                + "%E6%8E%A7%E5%88%B6");
        assertTrue(query, query.contains("tplat1控制测试") && !query.contains("tplat1安排测试"));

        admin.get("/flow/control/instance/" + instanceId);
        assertEquals(200, admin.getStatus());
        admin.get("/audit/flow/control/instance/" + instanceId);
        assertEquals(200, admin.getStatus());
        String instance = admin.get("/flow/control/getInstance?instanceId=" + instanceId);
        assertTrue(instance, instance.contains("tplat1控制测试"));

        admin.post("/flow/control/stopInstance", "instanceId", instanceId.toString());
        assertEquals(200, admin.getStatus());
        SystemFlowDao dao = DefaultSystemFlowDao.getInstance();
        // Stopping sets the instance state to 2 and each of its steps to 3.
        assertEquals(2, dao.getFlowInstance(instanceId).getState());
        for (SystemFlowStep step : dao.getStepsByInstanceId(instanceId))
            assertEquals(3, step.getState());
    }

    @Test
    public void orderAndPlanPagesOpenOnAStep() throws Exception
    {
        PlatformStart flow = start("tplat1安排测试");
        AppServer.Client admin = AppServer.admin();
        // Each page takes the instance, step, flow and page class of the step it opens on.
        String params = "instanceId=" + flow.getInstanceId() + "&stepId=" + flow.getStepId() + "&flowId=" + flowId
                + "&pageClass=" + FlowPage.class.getName();

        String list = admin.get("/flow/order?" + params);
        assertEquals(list, 200, admin.getStatus());
        String add = admin.get("/flow/order/add?" + params);
        assertTrue(add, add.contains("<select name=\"entity.nodeId\" onchange=\"nodeChange()\""));
        String plan = admin.get("/flow/orders?" + params);
        assertEquals(plan, 200, admin.getStatus());
        // After these pages one preset order exists for hg, and its receiver 1 matches the
        // property set in setUp.
        List<FlowOrder> orders = Tools.getBean(GeneralDao.class)
                .oqlQuery("from FlowOrder where instanceId=? and nodeId='hg'", flow.getInstanceId());
        assertEquals(1, orders.size());
        assertEquals("1", orders.get(0).getReceiver().get(0).getReceiver());

        // the flow page shows the preset order's tracking page that the plan extension adds
        String page = "/com/jalderia/platform/flow/FlowPage/";
        // The step's flow page has exactly one item title, so index 0 below is the tracking page.
        assertEquals("[\"预设流程跟踪\"]", admin.get(page + "pageItemTitles?stepId=" + flow.getStepId()));
        String track = admin.get(page + "pageItem?index=0&" + params);
        assertTrue(track, track.contains("<title>预设流程跟踪</title>") && track.contains("pageClass"));
    }

    @Test
    public void orderOffersTheDepartmentsUsersForANodeNamingNone() throws Exception
    {
        PlatformStart flow = start("tplat1接收者测试");
        String receivers = AppServer.admin().get("/flow/order/getReceiver?nodeId=ng&instanceId=" + flow.getInstanceId()
                + "&stepId=" + flow.getStepId() + "&flowId=" + flowId + "&pageClass=" + FlowPage.class.getName());
        // Node ng has no receivers property, so the offered receivers are the department's users,
        // here the admin with id 1.
        assertTrue(receivers, receivers.contains("\"receiver\":\"1\"") && receivers.contains("管理员"));
    }

    @Test
    public void autoSendJobAcceptsPendingStep() throws Exception
    {
        PlatformStart flow = start("tplat1自动提交");
        SystemFlowDao flowDao = DefaultSystemFlowDao.getInstance();
        SystemFlowStep step = flowDao.getFlowStep(flow.getStepId());
        // State 0 makes the step pending so the job has something to accept.
        step.setState(0);
        flowDao.update(step);
        FlowStepAutoSend autoSend = new FlowStepAutoSend();
        autoSend.setStepId(flow.getStepId());
        autoSend.setInstanceId(flow.getInstanceId());
        autoSend.setFlowTag("tplat1flow");
        // A send time a minute in the past makes the entry due at once.
        autoSend.setSendTime(new Date(System.currentTimeMillis() - 60000));
        autoSend.setSent(false);
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        dao.add(autoSend);

        // as jobs.xml makes it the job has no flow page for a flow tag (createFlowPage is abstract)
        FlowStepAutoJob job = BeanContainer.getContainer().create(FlowStepAutoJob.class);
        // The job accepts and sends as user 1.
        job.setUserId(1);
        job.run();
        // Without a flow page the entry stays unsent and the step stays at state 0.
        assertEquals(Boolean.FALSE, ((FlowStepAutoSend) dao.load(FlowStepAutoSend.class, flow.getStepId())).getSent());
        assertEquals(0, flowDao.getFlowStep(flow.getStepId()).getState());

        // a deployment's job gives the flow page of the tag: the step is accepted as the job's user and sent on to
        // the receivers the next node names
        FlowStepAutoJob deployed = new FlowStepAutoJob()
        {
            @Override
            protected FlowPage createFlowPage(String flowTag) throws Exception
            {
                // Only the test's tag gets a page; any other tag yields null.
                return "tplat1flow".equals(flowTag) ? Tools.getBean(FlowPage.class) : null;
            }
        };
        deployed.setUserId(1);
        deployed.run();
        assertTrue(flowDao.getFlowStep(flow.getStepId()).getState() != 0);
        assertEquals(Boolean.TRUE, ((FlowStepAutoSend) dao.load(FlowStepAutoSend.class, flow.getStepId())).getSent());
        boolean sentOn = false;
        // The instance must now have a step on hg addressed to receiver 1.
        for (SystemFlowStep next : flowDao.getStepsByInstanceId(flow.getInstanceId()))
            sentOn |= "hg".equals(next.getNodeId()) && "1".equals(next.getReceiver());
        assertTrue(sentOn);
    }

    @Test
    public void messageConfigUsersAreAddedOnce() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        admin.post("/flow/message/messageconfig/saveMessageUsers", "userIds", "1", "show", "true");
        assertEquals(200, admin.getStatus());
        // A second save for the same user must not add another row.
        admin.post("/flow/message/messageconfig/saveMessageUsers", "userIds", "1", "show", "true");
        List<FlowMessageConfig> configs = Tools.getBean(GeneralDao.class)
                .oqlQuery("from FlowMessageConfig where userId=1 and ownerId=1 and show=true");
        assertEquals(1, configs.size());
        String list = admin.get("/flow/message/messageconfig");
        assertTrue(list, list.contains("管理员"));
        assertTrue(admin.get("/message/member/select").contains("d.append('show', '' || 'false')"));

        // The step notify and flow log pages must open with a user name filter.
        admin.get("/flow/step_notify?userName=tplat1");
        assertEquals(200, admin.getStatus());
        admin.get("/platform/flow/log?userName=tplat1");
        assertEquals(200, admin.getStatus());
    }
}
