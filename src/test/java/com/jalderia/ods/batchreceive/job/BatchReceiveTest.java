/*
 * Tests batch receipt with one GeneralDao shared by all tests. receiptAndLog stores a receipt for
 * department 1 sent now, marks every earlier log deleted, and saves one log through the log page.
 * It returns the receipt and log ids. Each test then runs BatchReceiveJobByNode directly, or
 * BatchReceiveJob on a thread, and checks what became of the receipt and of the log's records.
 */
package com.jalderia.ods.batchreceive.job;

import com.jalderia.AppServer;
import com.jalderia.ods.batchreceive.entity.BatchReceiveLog;
import com.jalderia.ods.batchreceive.entity.BatchReceiveLogState;
import com.jalderia.ods.batchreceive.entity.BatchWithdrawReceiveLog;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.platform.commons.Tools;

import java.util.Date;
import java.util.List;

import net.cyan.nest.BeanContainer;
import net.cyan.thunwind.dao.GeneralDao;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Batch receipt: a log saved on the log page asks to end a department's unaccepted receipts; the node
 * job ends them and records their earlier state, and the start job sets the node chain going.
 */
public class BatchReceiveTest
{
    /**
     * Set once in start and used by every helper and test.
     */
    private static GeneralDao dao;

    @BeforeClass
    public static void start() throws Exception
    {
        AppServer.url("/");
        dao = Tools.getBean(GeneralDao.class);
    }

    /**
     * A receipt sent today to the signed-in user's department, not yet accepted, and the log page's
     * request to end such receipts.
     */
    private static Object[] receiptAndLog() throws Exception
    {
        return receiptAndLog(ReceiveState.noAccepted);
    }

    /**
     * As above, for a receipt in the given state; an accepted one is asked to be withdrawn first.
     */
    private static Object[] receiptAndLog(ReceiveState state) throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        ReceiveBase receipt = new ReceiveBase();
        // nanoTime makes the title differ on each call.
        receipt.setTitle("批量签收" + System.nanoTime());
        receipt.setDeptId(1);
        receipt.setState(state);
        receipt.setSendTime(new Date());
        dao.add(receipt);
        // Tagging every earlier log deleted leaves only the log saved below with deleteTab=0. The
        // single-log assertion further down depends on this.
        dao.executeOql("update BatchReceiveLog set deleteTab=1");

        // java.sql.Date prints yyyy-mm-dd, and using it as both the lower and upper end date
        // limits the log to today.
        String today = new java.sql.Date(System.currentTimeMillis()).toString();
        String add = admin.get("/ods/batchreceive/logpage/add");
        // The add form must offer cancelReceive as a select whose empty option comes before the
        // true option.
        assertTrue(add, add.contains("<select name=\"entity.cancelReceive\"><option value=\"\"></option>"
                + "<option value=\"true\">是</option>"));
        // cancelReceive is "true" only for an accepted receipt and "false" otherwise, e.g.
        // noAccepted, so only accepted receipts are asked to be withdrawn.
        admin.post("/ods/batchreceive/logpage/save", "entity.deptId", "1", "entity.endDateLower", today,
                "entity.endDateUpper", today, "entity.cancelReceive", String.valueOf(state == ReceiveState.accepted));
        assertEquals(200, admin.getStatus());
        List<BatchReceiveLog> logs = dao.oqlQuery("select l from BatchReceiveLog l where deleteTab=0",
                BatchReceiveLog.class);
        assertEquals(1, logs.size());
        // Index 0 holds the receipt id and index 1 holds the log id, which is the order
        // assertEnded reads them in.
        return new Object[]{receipt.getReceiveId(), logs.get(0).getLogId()};
    }

    private static void assertEnded(Object[] receiptAndLog) throws Exception
    {
        assertEquals(ReceiveState.end, dao.load(ReceiveBase.class, receiptAndLog[0]).getState());
        BatchReceiveLog log = dao.load(BatchReceiveLog.class, receiptAndLog[1]);
        assertEquals(BatchReceiveLogState.END, log.getState());
        assertEquals(1, log.getReceives().size());
        // The log keeps the receipt's earlier state as an ordinal, here that of noAccepted.
        assertEquals(Integer.valueOf(ReceiveState.noAccepted.ordinal()), log.getReceives().get(0).getState());
    }

    @Test
    public void nodeJobEndsTheReceiptsOfTheLog() throws Exception
    {
        Object[] receiptAndLog = receiptAndLog();

        // run is called on the test thread, so the job has finished before the checks.
        BeanContainer.getContainer().create(BatchReceiveJobByNode.class).run();

        assertEnded(receiptAndLog);
    }

    @Test
    public void withdrawnReceiptsAreListedOnTheLog() throws Exception
    {
        Object[] receiptAndLog = receiptAndLog(ReceiveState.accepted);

        BeanContainer.getContainer().create(BatchReceiveJobByNode.class).run();

        assertEquals(ReceiveState.withdrawn, dao.load(ReceiveBase.class, receiptAndLog[0]).getState());
        List<BatchWithdrawReceiveLog> withdrawn = dao.load(BatchReceiveLog.class, receiptAndLog[1]).getWithdrawReceives();
        // The withdraw record must name the receipt and keep the ordinal of its accepted state.
        assertTrue(withdrawn.stream().anyMatch(w -> w.getReceiveId().equals(receiptAndLog[0])
                && w.getState() == ReceiveState.accepted.ordinal()));
    }

    /**
     * The polling loop below has no limit of its own, so this timeout of 200000 ms bounds it.
     */
    @Test(timeout = 200000)
    public void startJobSetsTheChainGoing() throws Exception
    {
        Object[] receiptAndLog = receiptAndLog();

        Thread start = new Thread(BeanContainer.getContainer().create(BatchReceiveJob.class));
        // As a daemon, the start thread cannot keep the JVM alive after the test ends.
        start.setDaemon(true);
        start.start();
        // The log is reloaded once a second until the chain has set it to END.
        while (dao.load(BatchReceiveLog.class, receiptAndLog[1]).getState() != BatchReceiveLogState.END)
            Thread.sleep(1000);

        assertEnded(receiptAndLog);
    }
}
