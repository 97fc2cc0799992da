/*
 * Covers two side pages of a receipt built by addReceipt. The auth page's POST stores the posted
 * user ids as the receipt's authorised users, and its GET renders them. The item bak pages list a
 * receipt department's operation records, filtered by target name, and return the latest record.
 */
package com.jalderia.ods.receipt;

import java.util.Date;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The receipt side pages: who may see a receipt (/ods/receipt/auth) and the operation records of a receipt
 * department (/ods/receipt/item/bak).
 */
public class ReceiptPagesTest
{
    /**
     * Calls AppServer.url before the DAO is used, because no admin client was created at that
     * point; the receipt carries only a title, department 1 and a send time, with no document.
     */
    private static Receipt addReceipt(String title) throws Exception
    {
        AppServer.url("/");
        Receipt receipt = new Receipt();
        receipt.setTitle(title);
        receipt.setDeptId(1);
        receipt.setSendTime(new Date());
        Tools.getBean(ReceiptDao.class).add(receipt);
        return receipt;
    }

    @Test
    public void authorisedUsersAreSavedAndShown() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        Receipt receipt = addReceipt("授权回执RP1");

        // The single userIds value "1" must be stored as exactly one authorised user with id 1,
        // which is read back through getReceipt.
        admin.post("/ods/receipt/auth", "receiptId", receipt.getReceiptId().toString(), "userIds", "1");
        assertEquals(200, admin.getStatus());
        Receipt stored = Tools.getBean(ReceiptDao.class).getReceipt(receipt.getReceiptId());
        assertEquals(1, stored.getAuthUsers().size());
        assertEquals(Integer.valueOf(1), stored.getAuthUsers().get(0).getUserId());

        String shown = admin.get("/ods/receipt/auth?receiptId=" + receipt.getReceiptId());
        assertEquals(shown, 200, admin.getStatus());
    }

    @Test
    public void operationRecordsAreListedAndTheLastOneGiven() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        Receipt receipt = addReceipt("留痕回执RP2");
        for (String target : new String[]{"联系人RP2a", "联系人RP2b"})
        {
            ReceiptItemBak bak = new ReceiptItemBak();
            bak.setReceiptId(receipt.getReceiptId());
            bak.setTarDeptId(1);
            bak.setTargetName(target);
            bak.setUserId(1);
            bak.setDeptId(1);
            // Record "b" is stamped one second after record "a", so lastItem has to return "b"
            // whatever order the rows were stored in.
            bak.setBakTime(new Date(System.currentTimeMillis() + (target.endsWith("b") ? 1000 : 0)));
            Tools.getBean(ReceiptDao.class).add(bak);
        }
        String query = "receiptId=" + receipt.getReceiptId() + "&tarDeptId=1";

        // targetName "RP2a" matches only one of the two targets, so the list's count text must
        // report a single record.
        String list = admin.get("/ods/receipt/item/bak/showList?" + query + "&targetName=RP2a");
        assertEquals(list, 200, admin.getStatus());
        assertTrue(list, list.contains("共 1 条"));
        // lastItem takes the same receipt and target department and must answer with the record
        // that has the latest bak time.
        String last = admin.get("/ods/receipt/item/bak/lastItem?" + query);
        assertTrue(last, last.contains("联系人RP2b"));
    }
}
