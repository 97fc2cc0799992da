/*
 * Tests batch completion of waiting steps. Each test builds its own unclosed department-1 flows,
 * each with a waiting queue entry and a matching flow step for a user id no other test uses. It
 * asks the batch end page to end that user's steps for today and finds the request as a
 * BatchEndLog whose endUserId is that id in brackets. The node job is then run directly, or the
 * start job on a thread until the log reaches END. The step must reach state 3, and its flow must
 * close only when no other user's step still waits.
 */
package com.jalderia.ods.batchend;

import com.jalderia.AppServer;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.ods.flow.OdFlowStepQ;
import com.jalderia.ods.flow.OdSystemFlowStep;
import com.jalderia.platform.commons.Tools;

import java.util.Date;
import java.util.List;

import net.cyan.nest.BeanContainer;
import net.cyan.thunwind.dao.GeneralDao;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Batch completion: the page records a request for a user's waiting steps, the node job ends them and
 * closes their flows, and the start job sets the node chain going.
 */
public class BatchEndTest
{
    private static GeneralDao dao;

    /**
     * The counter is seeded from the clock as millis mod 10,000,000 times 100, so millis ending
     * 1,234,567 give 123,456,700. Each ++ids below then yields the next unused id.
     */
    private static long ids = System.currentTimeMillis() % 10000000L * 100;

    @BeforeClass
    public static void start() throws Exception
    {
        AppServer.url("/");
        dao = Tools.getBean(GeneralDao.class);
    }

    /**
     * A flow with one step waiting (state 0) for the given user; returns the flow (and step) id.
     */
    private static Long waitingStep(Integer userId) throws Exception
    {
        // One id serves as both the flow id and its step id, so assertEnded can load both with the
        // step id.
        Long id = ++ids;
        OdFlowInstance instance = new OdFlowInstance();
        instance.setInstanceId(id);
        instance.setDeptId(1);
        instance.setState(OdFlowInstanceState.unclosed);
        instance.setStartTime(new Date());
        dao.add(instance);
        addStep(id, id, userId);
        return id;
    }

    private static void addStep(Long instanceId, Long stepId, Integer userId) throws Exception
    {
        OdFlowStepQ stepQ = new OdFlowStepQ();
        stepQ.setStepId(stepId);
        stepQ.setInstanceId(instanceId);
        stepQ.setUserId(userId);
        stepQ.setReceiveTime(new Date());
        dao.add(stepQ);
        OdSystemFlowStep step = new OdSystemFlowStep();
        step.setStepId(stepId);
        step.setPreStepId(0L);
        step.setInstanceId(instanceId);
        // The flow step holds the receiver as text, while the queue entry holds the same user as
        // an Integer.
        step.setReceiver(userId.toString());
        step.setReceiveTime(new Date());
        dao.add(step);
    }

    private static BatchEndLog requestBatchEnd(Integer userId) throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // java.sql.Date prints as yyyy-MM-dd, and using today for both bounds takes in steps
        // received just now.
        String today = new java.sql.Date(System.currentTimeMillis()).toString();
        admin.post("/ods/batchend/page/doBatchEnd", "type", "deal", "userIds", userId.toString(),
                "endDateLower", today, "endDateUpper", today);
        assertEquals(200, admin.getStatus());
        // The request is found by endUserId, which is stored as a bracketed list, such as
        // [3123456] for one user.
        List<BatchEndLog> logs = dao.oqlQuery("select l from BatchEndLog l where endUserId=:1", BatchEndLog.class,
                "[" + userId + "]");
        assertEquals(1, logs.size());
        return logs.get(0);
    }

    private static void assertEnded(Long stepId, BatchEndLog log) throws Exception
    {
        // An ended step is expected in state 3; a waiting step stays in state 0, as the next test
        // shows.
        assertEquals(3, dao.load(OdFlowStepQ.class, stepId).getState());
        assertEquals(OdFlowInstanceState.closed, dao.load(OdFlowInstance.class, stepId).getState());
        BatchEndLog ended = dao.load(BatchEndLog.class, log.getLogId());
        assertEquals(BatchEndLogState.END, ended.getState());
        // The log keeps the queue entries it ended, and one step was requested, so exactly one is
        // expected.
        assertEquals(1, ended.getStepQs().size());
    }

    @Test
    public void nodeJobEndsTheRequestedSteps() throws Exception
    {
        // Each test offsets the counter into its own range (3,000,000 here, then 5,000,000,
        // 600,000 and 4,000,000), so its user owns only the steps it made.
        Integer userId = (int) (ids % 1000000) + 3000000;
        Long stepId = waitingStep(userId);
        BatchEndLog log = requestBatchEnd(userId);

        BatchEndJobByNode job = BeanContainer.getContainer().create(BatchEndJobByNode.class);
        job.run();

        assertEnded(stepId, log);
    }

    @Test
    public void flowStaysOpenWhileAnotherUsersStepWaits() throws Exception
    {
        Integer userId = (int) (ids % 1000000) + 5000000;
        Long instanceId = waitingStep(userId);
        Long otherStepId = ++ids;
        // A second step in the same flow waits for the next user id, which the request does not
        // name.
        addStep(instanceId, otherStepId, userId + 1);
        requestBatchEnd(userId);

        BeanContainer.getContainer().create(BatchEndJobByNode.class).run();

        assertEquals(3, dao.load(OdFlowStepQ.class, instanceId).getState());
        assertEquals(0, dao.load(OdFlowStepQ.class, otherStepId).getState());
        // The flow stays unclosed because the other user's step is still waiting.
        assertEquals(OdFlowInstanceState.unclosed, dao.load(OdFlowInstance.class, instanceId).getState());
    }

    @Test
    public void logPageFindsTheLogsOfAnEndedUser() throws Exception
    {
        int userId = (int) (ids % 100000) + 600000;
        BatchEndLog[] logs = new BatchEndLog[3];
        // The middle list holds 1 and the user id with a trailing 0, so 612345 becomes 6123450;
        // the page must match whole ids in the list, not substrings.
        String[] endUsers = {"[" + userId + "]", "[1, " + userId + "0]", "[" + (userId + 1) + ", " + userId + "]"};
        for (int i = 0; i < logs.length; i++)
        {
            logs[i] = new BatchEndLog();
            logs[i].setLogTime(new Date());
            logs[i].setEndUserId(endUsers[i]);
            logs[i].setEndType("read");
            logs[i].setState(BatchEndLogState.END);
            dao.add(logs[i]);
        }

        String list = AppServer.admin().get("/ods/batchend/logpage/showList?includeEndUserId=" + userId);

        assertTrue(list, list.contains("value=\"" + logs[0].getLogId() + "\""));
        assertFalse(list, list.contains("value=\"" + logs[1].getLogId() + "\""));
        assertTrue(list, list.contains("value=\"" + logs[2].getLogId() + "\""));
    }

    @Test
    public void pageListsTheUsersOfTheDeptTree() throws Exception
    {
        AppServer.Client admin = AppServer.admin();

        // Searching for 管理 across department 1's tree must find the 管理员 user, and a name built
        // from zz and the counter must find no one.
        String found = admin.get("/ods/batchend/page/showList?deptId=1&all=true&userName="
                + java.net.URLEncoder.encode("管理", "UTF-8"));
        assertEquals(found, 200, admin.getStatus());
        assertTrue(found, found.contains("管理员"));
        String none = admin.get("/ods/batchend/page/showList?deptId=1&all=true&userName=zz" + ids);
        assertFalse(none, none.contains("管理员"));
    }

    /**
     * The timeout ends the test if the polling loop below never sees the log reach END.
     */
    @Test(timeout = 200000)
    public void startJobSetsTheChainGoing() throws Exception
    {
        Integer userId = (int) (ids % 1000000) + 4000000;
        Long stepId = waitingStep(userId);
        BatchEndLog log = requestBatchEnd(userId);

        // The start job runs on its own thread so that this thread can poll the log, and it is a
        // daemon so an unfinished job does not keep the JVM alive.
        Thread start = new Thread(BeanContainer.getContainer().create(BatchEndJob.class));
        start.setDaemon(true);
        start.start();
        while (dao.load(BatchEndLog.class, log.getLogId()).getState() != BatchEndLogState.END)
            Thread.sleep(1000);

        assertEnded(stepId, log);
    }
}
