/*
 * Declares the receipt queries as abstract methods that the persistence framework implements from
 * their annotations. @LoadByKey loads by primary key, and @OQL and @OQLUpdate run the given query
 * with positional parameters bound from the arguments in order. Because it extends ExchangeDao,
 * pages and services reach the exchange-side records and the inherited get, save and update
 * through this one object. The queries cover receipts, reply departments and replies, warning
 * records, and the mapping of users to sending departments.
 */
package com.jalderia.ods.receipt;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.ExchangeDao;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.exchange.UserSendDept;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.util.Date;
import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;

/**
 * 回执的存储：回执、回复单位和回复、预警，以及代发文单位
 */
public abstract class ReceiptDao extends ExchangeDao
{
    @LoadByKey
    public abstract Receipt getReceipt(Long receiptId) throws Exception;

    /**
     * Takes the newest receipt by sendTime when a document has several; null when it has none.
     */
    @OQL("select r from Receipt r where r.documentId=:1 order by r.sendTime desc limit 1")
    public abstract Receipt getReceiptByDocumentId(Long documentId) throws Exception;

    /**
     * The document linked to the receipt, found by the document's receiptId so that it is still found after the
     * receipt itself has been deleted (cancelling the last receipt department deletes the receipt first).
     */
    @OQL("select d from OfficeDocument d where d.receiptId=:1")
    public abstract OfficeDocument getDocumentByReceiptId(Long receiptId) throws Exception;

    @OQLUpdate("delete from Receipt where receiptId=:1")
    public abstract void deleteReceipt(Long receiptId) throws Exception;

    /**
     * Removes one department from a receipt; getReceiptDeptSize can then show whether any
     * departments remain.
     */
    @OQLUpdate("delete from ReceiptDept where receiptId=:1 and deptId=:2")
    public abstract void deleteReceiptDept(Long receiptId, Integer deptId) throws Exception;

    @OQL("select count(d) from ReceiptDept d where d.receiptId=:1")
    public abstract Integer getReceiptDeptSize(Long receiptId) throws Exception;

    /**
     * Returns only departments whose ReceiptDept row has replied set to 1, the flag that
     * ReceiptBasePage.reply sets.
     */
    @OQL("select d.dept from ReceiptDept d where d.receiptId=:1 and d.replied=1")
    public abstract List<Dept> getReplyDept(Long receiptId) throws Exception;

    /**
     * The newest item backup for one target department, chosen by bakTime.
     */
    @OQL("select b from ReceiptItemBak b where b.receiptId=:1 and b.tarDeptId=:2 order by b.bakTime desc limit 1")
    public abstract ReceiptItemBak getLastItemBak(Long receiptId, Integer tarDeptId) throws Exception;

    /**
     * Receipts with a deadline or a warning time that have no warning record yet; sent since the
     * given time when one is given.
     */
    @OQL("select r from Receipt r where (r.deadline is not null or r.warningTime is not null) and " +
            "r.receiptId not in (select w.receiptId from ReceiptWarn w) and r.sendTime>=?1 order by r.receiptId")
    public abstract List<Receipt> getReceiptToReceiptWarn(Date sendTime) throws Exception;

    /**
     * Red warnings are records past their deadline that are not yet flagged red.
     */
    @OQL("select w from ReceiptWarn w where w.redTag=0 and w.deadline<=:1")
    public abstract List<ReceiptWarn> getRedWarn(Date time) throws Exception;

    /**
     * Excludes records already flagged yellow or red, so a record flagged red is never returned
     * here.
     */
    @OQL("select w from ReceiptWarn w where w.warningTag=0 and w.redTag=0 and w.warningTime<=:1")
    public abstract List<ReceiptWarn> getYellowWarn(Date time) throws Exception;

    /**
     * ReceiptDept calls this with a single-element list to find that department's receive record
     * for the receipt's document.
     */
    @OQL("select r from ReceiveBase r where r.deptId in :1 and r.documentId=:2")
    public abstract List<ReceiveBase> getReceiveBases(List<Integer> deptIds, Long documentId) throws Exception;

    /**
     * The earliest send of the document, chosen by sendTime.
     */
    @OQL("select s from Send s where s.documentId=:1 order by s.sendTime limit 1")
    public abstract Send getSendBydocumentId(Long documentId) throws Exception;

    @LoadByKey
    public abstract Dept getDept(Integer deptId) throws Exception;

    @OQL("select u.sendDeptId from UserSendDept u where u.userId=:1")
    public abstract List<Integer> getSendDeptIds(Integer userId) throws Exception;

    @OQL("select u from UserSendDept u where u.sendDeptId in ?1")
    public abstract List<UserSendDept> getUserSendDept(List<Integer> deptIds);

    @OQL("select u.user from UserSendDept u where u.sendDeptId=:1")
    public abstract List<User> getUsersByDeptId(Integer sendDeptId);

    @OQLUpdate("delete from UserSendDept where sendDeptId in :1")
    public abstract void deleteByDeptId(List<Integer> sendDeptIds);
}
