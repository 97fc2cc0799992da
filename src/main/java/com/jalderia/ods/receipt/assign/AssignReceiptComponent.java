/*
 * Plugs the assign receipt type into the generic receipt handling. It names the type "assign",
 * builds the page URLs for editing, for filling in a department's reply and for tracking replies,
 * and deletes the note row through a DAO taken from a statically injected provider.
 */
package com.jalderia.ods.receipt.assign;

import com.jalderia.ods.receipt.Receipt;
import com.jalderia.ods.receipt.ReceiptComponent;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 批办笺的组件
 */
public class AssignReceiptComponent implements ReceiptComponent
{
    @Inject
    private static Provider<AssignReceiptDao> assignReceiptDaoProvider;

    public String getType()
    {
        return "assign";
    }

    public String getEditUrl(Receipt receipt)
    {
        return "/ods/receipt/assign/" + receipt.getReceiptId();
    }

    /**
     * Example: receipt 42, dept 7 and readOnly true give
     * /ods/receipt/assign/42/reply?deptId=7&readOnly=true.
     */
    public String getFillUrl(Receipt receipt, Integer deptId, boolean readOnly)
    {
        String url = "/ods/receipt/assign/" + receipt.getReceiptId() + "/reply?deptId=" + deptId;

        if (readOnly)
            url += "&readOnly=true";

        return url;
    }

     /**
      * Serves the case where no receipt exists yet, so the reply page works from the document id
      * instead.
      */
     public String getFillUrl(Long documentId, Integer deptId)
    {
        return "/ods/receipt/assign/reply?documentId=" + documentId + "&deptId=" + deptId;
    }

    public String getTrackUrl(Receipt receipt)
    {
        return "/ods/receipt/assign/replylist?receiptId=" + receipt.getReceiptId();
    }

    public void delete(Long receiptId) throws Exception
    {
        AssignReceiptDao assignReceiptDao = assignReceiptDaoProvider.get();
        assignReceiptDao.deleteReceipt(receiptId);
    }

    public void delete(Long receiptId, Integer deptId) throws Exception
    {

    }
}
