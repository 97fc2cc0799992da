/*
 * Checks the receipt warning flow. The first test stores a document, a send from a day ago, an
 * unaccepted receive by department 1, and a receipt whose warning time passed an hour ago but
 * whose deadline is a day away. It then runs WarnMessageJob once and expects a ReceiptWarn with
 * only the yellow tag. The second test stores a receipt already past its deadline, posts the init
 * endpoint and then the red message endpoint, in that order, and expects the red tag.
 */
package com.jalderia.ods.receipt;

import java.util.Date;

import com.jalderia.AppServer;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.exchange.Send;
import com.jalderia.platform.commons.Tools;

import net.cyan.nest.BeanContainer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The receipt warning job: a receipt with a warning time gets its warning record, and once the warning time has
 * passed without a reply the yellow warning is sent to the receiving department (the red one waits for the
 * deadline).
 */
public class WarnMessageJobTest
{
    @Test
    public void passedWarningTimeSendsTheYellowWarningOnce() throws Exception
    {
        AppServer.url("/");
        ReceiptDao dao = Tools.getBean(ReceiptDao.class);
        // Every time is an offset from this one captured instant: 86400000 ms is a day and 3600000
        // ms is an hour.
        long now = System.currentTimeMillis();
        OfficeDocument document = new OfficeDocument();
        document.setTitle("回执文WM1");
        dao.add(document);
        Send send = new Send();
        send.setDocumentId(document.getDocumentId());
        send.setTitle("回执文WM1");
        send.setDeptId(1);
        send.setSendTime(new Date(now - 86400000L));
        dao.add(send);
        ReceiveBase receive = new ReceiveBase();
        receive.setDocumentId(document.getDocumentId());
        receive.setTitle("回执文WM1");
        receive.setDeptId(1);
        receive.setReceiver(1);
        receive.setState(ReceiveState.noAccepted);
        dao.add(receive);
        Receipt receipt = new Receipt();
        receipt.setTitle("回执文WM1");
        receipt.setDocumentId(document.getDocumentId());
        receipt.setDeptId(1);
        receipt.setSendTime(new Date(now - 86400000L));
        // The warning time is an hour ago and the deadline a day ahead, so now lies between them:
        // the yellow warning is due and the red one is not.
        receipt.setWarningTime(new Date(now - 3600000L));
        receipt.setDeadline(new Date(now + 86400000L));
        dao.add(receipt);
        ReceiptDept receiptDept = new ReceiptDept();
        receiptDept.setReceiptId(receipt.getReceiptId());
        receiptDept.setDeptId(1);
        dao.add(receiptDept);

        // The job is created through the bean container so that its dependencies are filled, and
        // run is called directly in the test thread before the warn row is read.
        BeanContainer.getContainer().create(WarnMessageJob.class).run();

        ReceiptWarn warn = dao.get(ReceiptWarn.class, receipt.getReceiptId());
        assertNotNull(warn);
        assertTrue(warn.isWarningTag());
        assertFalse(warn.isRedTag());
    }

    @Test
    public void passedDeadlineGivesTheRedWarningThroughThePage() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        ReceiptDao dao = Tools.getBean(ReceiptDao.class);
        long now = System.currentTimeMillis();
        Receipt receipt = new Receipt();
        receipt.setTitle("回执文WM2");
        receipt.setDeptId(1);
        receipt.setSendTime(new Date(now - 2 * 86400000L));
        // The receipt was sent two days ago and its deadline passed an hour ago.
        receipt.setDeadline(new Date(now - 3600000L));
        dao.add(receipt);

        // init is posted first so the receipt has its warn record before redMessage is posted; the
        // red tag is then read from that record.
        admin.post("/ods/receipt/init/receiptwarn");
        assertEquals(200, admin.getStatus());
        admin.post("/ods/receipt/send/redMessage");
        assertEquals(200, admin.getStatus());
        assertTrue(dao.get(ReceiptWarn.class, receipt.getReceiptId()).isRedTag());
    }
}
