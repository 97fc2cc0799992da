/*
 * Holds the shared state and actions for receipt pages. The page fills receiptId or documentId,
 * and optionally deptId, then calls loadReceipt to resolve the Receipt and make the two ids agree.
 * getReply then fetches or creates the replying department's ReceiptReply and caches it in a
 * private field. reply() saves that cached reply as answered and sets the replied flag on the
 * matching ReceiptDept, so loadReceipt must run first; otherwise getReply returns null and reply
 * does nothing.
 */
package com.jalderia.ods.receipt;

import com.jalderia.ods.exchange.ExchangeDao;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;

/**
 * 回执页面的基类：按回执或公文加载回执，当前单位的回复和回复的提交
 */
public abstract class ReceiptBasePage
{
    @Inject
    @NotSerialized
    protected ReceiptDao dao;

    @Inject
    @NotSerialized
    protected ExchangeDao exchangeDao;

    @Inject
    @NotSerialized
    protected ReceiptItemService itemService;

    @Inject
    @NotSerialized
    protected UserOnlineInfo userOnlineInfo;

    protected Long receiptId;

    protected Long documentId;

    /**
     * 回复的单位
     */
    protected Integer deptId;

    protected Receipt receipt;

    /**
     * Cached per page instance and not serialized, so it is fetched again after the page is
     * restored; changing receiptId or deptId after the first call does not reset it.
     */
    @NotSerialized
    private ReceiptReply reply;

    public Long getReceiptId()
    {
        return receiptId;
    }

    public void setReceiptId(Long receiptId)
    {
        this.receiptId = receiptId;
    }

    public Long getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(Long documentId)
    {
        this.documentId = documentId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Receipt getReceipt()
    {
        return receipt;
    }

    public void setReceipt(Receipt receipt)
    {
        this.receipt = receipt;
    }

    /**
     * The replying department is the user's own when none is given.
     */
    protected void initDeptId()
    {
        // An explicit deptId from the request wins; for example, a page opened with deptId 12
        // replies for department 12 even when the user's own department differs.
        if (deptId == null && userOnlineInfo != null)
            deptId = userOnlineInfo.getDeptId();
    }

    /**
     * Loads the receipt by its id, or the receipt of the document; the ids follow each other.
     */
    protected void loadReceipt() throws Exception
    {
        initDeptId();

        // receiptId takes priority; documentId is used only when no receipt id is set, and then
        // picks the most recently sent receipt of that document.
        if (receiptId != null)
            receipt = dao.getReceipt(receiptId);
        else if (documentId != null)
            receipt = dao.getReceiptByDocumentId(documentId);

        if (receipt != null)
        {
            receiptId = receipt.getReceiptId();
            // An incoming documentId is kept as it is, even when it differs from the receipt's own
            // document id.
            if (documentId == null)
                documentId = receipt.getDocumentId();
        }
    }

    /**
     * The department's reply to the receipt; a new one, not stored yet, when it has none.
     */
    public ReceiptReply getReply() throws Exception
    {
        if (reply == null && receiptId != null && deptId != null)
        {
            reply = dao.get(ReceiptReply.class, receiptId, deptId);
            if (reply == null)
            {
                // Built in memory only; it becomes a row when reply() saves it.
                reply = new ReceiptReply();
                reply.setReceiptId(receiptId);
                reply.setDeptId(deptId);
                reply.setReplied(false);
            }
        }

        return reply;
    }

    /**
     * Stores the receipt as edited on the page.
     */
    @Transactional
    public void save() throws Exception
    {
        if (receipt != null)
        {
            // The page's receiptId overrides whatever id the posted receipt carries.
            receipt.setReceiptId(receiptId);
            dao.save(receipt);
        }
    }

    /**
     * Marks the department's reply as made, by the user, now.
     */
    @Transactional
    public void reply() throws Exception
    {
        ReceiptReply reply = getReply();
        if (reply == null)
            return;

        reply.setReplied(true);
        reply.setReplyTime(new Date());
        if (userOnlineInfo != null)
            reply.setUserId(userOnlineInfo.getUserId());
        dao.save(reply);

        // A department with no ReceiptDept row still gets its reply saved; only the flag update is
        // skipped.
        ReceiptDept receiptDept = dao.get(ReceiptDept.class, receiptId, deptId);
        if (receiptDept != null)
        {
            receiptDept.setReplied(true);
            dao.update(receiptDept);
        }
    }
}
