/*
 * Checks the receipt reply query and the lists seen by the receiving department. The first test
 * links a document and its receipt in both directions and gives the receipt one unreplied
 * department, department 1. It then checks the replied filter, and cancels that department, which
 * removes the receipt and clears the document's receipt id. The second test stores a sent assign
 * receipt and expects it in the department's unreplied receipt list and in its assign reply list,
 * both filtered by part of the title.
 */
package com.jalderia.ods.receipt;

import java.util.Date;

import com.jalderia.AppServer;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.platform.commons.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The receipt reply query: a receipt's departments with their reply state, filtered by state, and cancelling the
 * last department removes the receipt and unlinks its document.
 */
public class ReceiptReplyQueryTest
{
    @Test
    public void repliesAreListedAndCancellingTheLastDepartmentRemovesTheReceipt() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        ReceiptDao dao = Tools.getBean(ReceiptDao.class);
        OfficeDocument document = new OfficeDocument();
        document.setTitle("回执文RR1");
        dao.add(document);
        Receipt receipt = new Receipt();
        receipt.setTitle("回执文RR1");
        receipt.setDocumentId(document.getDocumentId());
        receipt.setDeptId(1);
        receipt.setSendTime(new Date());
        dao.add(receipt);
        // The document points back to its receipt so that the cancel step below can be seen to
        // clear that link.
        document.setReceiptId(receipt.getReceiptId());
        dao.update(document);
        ReceiptDept receiptDept = new ReceiptDept();
        receiptDept.setReceiptId(receipt.getReceiptId());
        receiptDept.setDeptId(1);
        dao.add(receiptDept);
        String receiptId = receipt.getReceiptId().toString();

        // With no reply stored, replied=false must list the department with its unreplied state,
        // and replied=true must not list it.
        String waiting = admin.get("/ods/receipt/receiptreplyquery/showList?receiptId=" + receiptId + "&replied=false");
        assertEquals(waiting, 200, admin.getStatus());
        assertTrue(waiting, waiting.contains("本单位") && waiting.contains("未反馈"));
        String replied = admin.get("/ods/receipt/receiptreplyquery/showList?receiptId=" + receiptId + "&replied=true");
        assertTrue(replied, !replied.contains("本单位"));

        // Cancelling the only department, which has not replied, must answer the text "true" and
        // delete the receipt, leaving the document with a null receipt id.
        String gone = admin.post("/ods/receipt/receiptreplyquery/cancelReceipt", "receiptId", receiptId, "deptId", "1",
                "hasReplied", "false");
        assertEquals("true", gone);
        assertNull(dao.getReceipt(receipt.getReceiptId()));
        assertNull(dao.get(OfficeDocument.class, document.getDocumentId()).getReceiptId());
        // its replies opened again list no department
        String none = admin.get("/ods/receipt/receiptreplyquery/showList?receiptId=" + receiptId);
        assertEquals(none, 200, admin.getStatus());
        assertTrue(none, !none.contains("本单位"));
    }

    @Test
    public void sentReceiptsAreListedToTheReceivingDepartment() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        ReceiptDao dao = Tools.getBean(ReceiptDao.class);
        OfficeDocument document = new OfficeDocument();
        document.setTitle("批办件RR2");
        dao.add(document);
        Receipt receipt = new Receipt();
        receipt.setTitle("批办件RR2");
        receipt.setDocumentId(document.getDocumentId());
        receipt.setType("assign");
        receipt.setDeptId(1);
        // The receipt is marked sent and typed "assign"; both lists below filter on department 1
        // and on "RR2", which matches part of the title.
        receipt.setSended(true);
        receipt.setSendTime(new Date());
        dao.add(receipt);
        ReceiptDept receiptDept = new ReceiptDept();
        receiptDept.setReceiptId(receipt.getReceiptId());
        receiptDept.setDeptId(1);
        dao.add(receiptDept);

        String list = admin.get("/ods/receipt/receiptreply/showList?deptId=1&replied=false&title=RR2");
        assertEquals(list, 200, admin.getStatus());
        assertTrue(list, list.contains("批办件RR2"));
        String assigned = admin.get("/ods/receipt/assign/receiptdeptreply/showList?deptId=1&title=RR2");
        assertEquals(assigned, 200, admin.getStatus());
        assertTrue(assigned, assigned.contains("批办件RR2"));
    }
}
