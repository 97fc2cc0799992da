/*
 * Declares data access for assignment notes and their department replies: the persistence library
 * loads the two getters by key, and deleteReceipt removes the note row for a receipt id.
 */
package com.jalderia.ods.receipt.assign;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class AssignReceiptDao extends GeneralDao
{
    @LoadByKey
    public abstract AssignReceipt getAssignReceipt(Long receiptId) throws Exception;

    @LoadByKey
    public abstract AssignReceiptReply getAssignReceiptReply(Long receiptId, Integer deptId) throws Exception;

    public void deleteReceipt(Long receiptId) throws Exception
    {
        delete(AssignReceipt.class, receiptId);
    }
}
