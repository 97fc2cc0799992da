/*
 * Drives the assign receipt page as admin against rows written straight through ReceiptDao: an
 * office document, a sent receipt of type "assign" from department 1, and a ReceiptDept row naming
 * department 1 as the receiver. The first test opens the page, saves an instruction and posts the
 * department's reply, checking the stored entities after each step. The second test saves a reply
 * for a document that has no receipt yet and checks that the document ends up linked to one.
 */
package com.jalderia.ods.receipt;

import java.util.Date;

import com.jalderia.AppServer;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.receipt.assign.AssignReceipt;
import com.jalderia.ods.receipt.assign.AssignReceiptReply;
import com.jalderia.platform.commons.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The assign receipt: opening it prepares its assign record, its instruction is saved from its view, and a receiving
 * department's reply is stored with its content and marks the department replied.
 */
public class AssignReceiptPageTest
{
    @Test
    public void departmentReplyIsStoredAndMarkedReplied() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        ReceiptDao dao = Tools.getBean(ReceiptDao.class);
        OfficeDocument document = new OfficeDocument();
        document.setTitle("批示件AR1");
        dao.add(document);
        Receipt receipt = new Receipt();
        receipt.setTitle("批示件AR1");
        // The type "assign", the sended flag and the send time make this a sent assign receipt;
        // the ReceiptDept row added below is the department expected to reply.
        receipt.setType("assign");
        receipt.setDocumentId(document.getDocumentId());
        receipt.setDeptId(1);
        receipt.setSended(true);
        receipt.setSendTime(new Date());
        dao.add(receipt);
        ReceiptDept receiptDept = new ReceiptDept();
        receiptDept.setReceiptId(receipt.getReceiptId());
        receiptDept.setDeptId(1);
        dao.add(receiptDept);
        String receiptId = receipt.getReceiptId().toString();

        String page = admin.get("/ods/receipt/assign/" + receiptId);
        assertTrue(page, page.contains("批办笺：批示件AR1"));
        // Only a GET of the page has happened so far, so the AssignReceipt keyed by the receipt id
        // must have been created by opening it.
        assertNotNull(dao.get(AssignReceipt.class, receipt.getReceiptId()));
        // The opinion is posted under the assignReceipt prefix, and reloading the page must then
        // show the saved text.
        admin.post("/com/jalderia/ods/receipt/assign/AssignReceiptPage/save", "receiptId", receiptId,
                "assignReceipt.opinion", "请认真办理AR1");
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get("/ods/receipt/assign/" + receiptId).contains("请认真办理AR1"));

        admin.post("/com/jalderia/ods/receipt/assign/AssignReceiptPage/reply", "receiptId", receiptId, "deptId", "1",
                "assignReceiptReply.content", "已按批示办理AR1");
        assertEquals(200, admin.getStatus());
        // One reply writes three rows, each keyed by receipt id and department 1: the
        // AssignReceiptReply with the content, a ReceiptReply flagged replied, and the ReceiptDept
        // marked replied.
        assertEquals("已按批示办理AR1", dao.get(AssignReceiptReply.class, receipt.getReceiptId(), 1).getContent());
        assertTrue(dao.get(ReceiptReply.class, receipt.getReceiptId(), 1).getReplied());
        assertTrue(dao.get(ReceiptDept.class, receipt.getReceiptId(), 1).isReplied());
    }

    @Test
    public void replyIsSavedForADocumentWithoutReceipt() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        ReceiptDao dao = Tools.getBean(ReceiptDao.class);
        OfficeDocument document = new OfficeDocument();
        document.setTitle("批示件AR2");
        dao.add(document);
        // The reply form is opened by document id and department only, because no receipt exists
        // for this document.
        admin.get("/ods/receipt/assign/reply?documentId=" + document.getDocumentId() + "&deptId=1");
        assertEquals(200, admin.getStatus());
        admin.post("/com/jalderia/ods/receipt/assign/AssignReceiptPage/saveReply",
                "documentId", document.getDocumentId().toString(), "deptId", "1");
        assertEquals(200, admin.getStatus());
        // The document had no receipt id before the save, so a non-null id shows that saveReply
        // created and linked a receipt.
        assertNotNull(dao.get(OfficeDocument.class, document.getDocumentId()).getReceiptId());
    }
}
