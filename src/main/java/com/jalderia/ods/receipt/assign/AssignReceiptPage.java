/*
 * Serves the assignment-note pages of a receipt: show opens the note for editing and save stores
 * it with the receipt, showReply opens a department's reply form, and saveReply and reply store
 * that form. Receipt, document and department ids come from ReceiptBasePage. The show methods
 * create and store empty note and reply rows when none exist, so the forms always have something
 * to bind. The reply form may arrive with only a document id, in which case saveReply first
 * creates the receipt and links the document to it.
 */
package com.jalderia.ods.receipt.assign;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveMethod;
import com.jalderia.ods.receipt.Receipt;
import com.jalderia.ods.receipt.ReceiptBasePage;
import com.jalderia.ods.receipt.ReceiptReply;
import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.attachment.DeptAttachmentAuthority;
import com.jalderia.platform.attachment.PageAttachmentList;

import java.util.Date;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;

@Service
public class AssignReceiptPage extends ReceiptBasePage
{
    @Inject
    private AssignReceiptDao assignReceiptDao;

    /**
     * 批办笺部分
     */
    private AssignReceipt assignReceipt;

    /**
     * 反馈单部分
     */
    private AssignReceiptReply assignReceiptReply;

    @NotSerialized
    private OfficeDocument document;

    private boolean readOnly;

    private boolean cancelable;

    @UserId
    private Integer userId;

    private boolean editable;

    private PageAttachmentList attachments;

    /**
     * @return 获取批办笺部分
     */
    public AssignReceipt getAssignReceipt()
    {
        return assignReceipt;
    }

    /**
     * 设置批办笺部分
     *
     * @param assignReceipt 批办笺部分
     */
    public void setAssignReceipt(AssignReceipt assignReceipt)
    {
        this.assignReceipt = assignReceipt;
    }

    /**
     * @return 获取反馈单部分
     */
    public AssignReceiptReply getAssignReceiptReply()
    {
        return assignReceiptReply;
    }

    /**
     * 设置反馈单部分
     *
     * @param assignReceiptReply 反馈单部分
     */
    public void setAssignReceiptReply(AssignReceiptReply assignReceiptReply)
    {
        this.assignReceiptReply = assignReceiptReply;
    }

    /**
     * @return 获取是否是只读的
     */
    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * 设置是否是只读的
     *
     * @param readOnly 是否是只读的
     */
    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /**
     * @return 获取是否能取消反馈
     */
    public boolean isCancelable()
    {
        return cancelable;
    }

    /**
     * 设置是否能取消反馈
     *
     * @param cancelable 是否能取消反馈
     */
    public void setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
    }

    /**
     * @return 获取是否可以编辑收文单
     */
    public boolean isEditable()
    {
        return editable;
    }

    /**
     * 设置是否可以编辑收文单
     *
     * @param editable 是否可以编辑收文单
     */
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    /**
     * @return 获取附件部分
     */
    public PageAttachmentList getAttachments()
    {
        return attachments;
    }

    /**
     * 设置附件部分
     *
     * @param attachments 附件部分
     */
    public void setAttachments(PageAttachmentList attachments)
    {
        this.attachments = attachments;
    }

    /**
     * @return 获取文件部分
     */
    public OfficeDocument getDocument()
    {
        return document;
    }

    /**
     * 显示批办笺
     *
     * @return 批办笺
     */
    @Service(url = "/ods/receipt/assign/{receiptId}")
    public String show() throws Exception
    {
        initDeptId();

        loadReceipt();

        // A missing note is created and stored at once, so a later save can update it by key.
        assignReceipt = assignReceiptDao.getAssignReceipt(receiptId);
        if (assignReceipt == null)
        {
            assignReceipt = new AssignReceipt();
            assignReceipt.setReceiptId(receiptId);
            assignReceiptDao.add(assignReceipt);
        }

        return "assign";
    }

    @Service
    @ObjectResult
    @Transactional
    public void save() throws Exception
    {
        // The parent saves the receipt first; the note then takes its receiptId, so it is updated
        // under that receipt's key even if the submitted note carried another id.
        super.save();

        assignReceipt.setReceiptId(receiptId);
        assignReceiptDao.update(assignReceipt);
    }

    /**
     * 显示一个批办笺的反馈表单
     *
     * @return 反馈表单
     */
    @Service(url = {"/ods/receipt/assign/{receiptId}/reply", "/ods/receipt/assign/reply"})
    public String showReply() throws Exception
    {
        // Reached either with a receipt id in the path or with only a documentId parameter, so
        // receipt may be null here.
        loadReceipt();

        if (documentId != null)
            document = exchangeDao.getDocument(documentId);

        // Without a receipt there is no key for the note or the reply yet, so both stay null until
        // saveReply creates the receipt.
        if (receipt != null)
        {
            assignReceipt = assignReceiptDao.getAssignReceipt(receiptId);
            if (assignReceipt == null)
            {
                assignReceipt = new AssignReceipt();
                assignReceipt.setReceiptId(receiptId);
                assignReceiptDao.add(assignReceipt);
            }

            assignReceiptReply = assignReceiptDao.getAssignReceiptReply(receiptId, deptId);
            if (assignReceiptReply == null)
            {
                assignReceiptReply = new AssignReceiptReply();
                assignReceiptReply.setReceiptId(receiptId);
                assignReceiptReply.setDeptId(deptId);
                assignReceiptDao.add(assignReceiptReply);
            }
        }

        // The department may edit only when its copy was received by the manual method; with no
        // receive record the form is not editable.
        ReceiveBase receiveBase = exchangeDao.getReceiveByDocumentIdAndDeptId(documentId, deptId);
        editable = receiveBase != null && receiveBase.getMethod() == ReceiveMethod.manual;

        attachments = new PageAttachmentList();

        // A caller who asks for read-only keeps it. Otherwise an existing attachment set is reused
        // so the list shows its files, and a reply already marked replied turns the form read-only
        // while allowing the reply to be cancelled.
        if (!readOnly)
        {
            ReceiptReply reply = getReply();

            if (reply != null)
                attachments.setAttachmentId(reply.getAttachmentId());

            if (reply != null && reply.getReplied() != null && reply.getReplied())
            {
                readOnly = true;
                cancelable = true;
            }

        }

        attachments.setAuthority(new DeptAttachmentAuthority(deptId, false));

        // Attachments can be changed only while the form is writable.
        attachments.setEditable(!readOnly);

        return "assignreply";
    }

    /**
     * 保存批办笺中的反馈的内容，包括批办笺、反馈单以及附件，
     * 收文单不存在时先根据公文创建收文单
     *
     * @return 收文单的ID
     * @throws Exception 保存过程中的异常
     */
    @Transactional
    @Service(method = HttpMethod.post)
    public Long saveReply() throws Exception
    {
        // When the form was opened from a document with no receipt, an assign-type receipt is
        // created from the document's title and number, stamped with the current time and user.
        // Its new id is then written back to the document so later calls find it.
        if (receiptId == null)
        {
            OfficeDocument document = exchangeDao.getDocument(documentId);

            Receipt receipt=new Receipt();
            receipt.setDocumentId(documentId);
            receipt.setTitle(document.getTitle());
            receipt.setSendNumber(document.getSendNumber());
            receipt.setType("assign");
            receipt.setSendTime(new Date());
            receipt.setCreator(userId);

            assignReceiptDao.add(receipt);

            receiptId=receipt.getReceiptId();

            document.setReceiptId(receiptId);
            assignReceiptDao.update(document);

        }

        // The note comes from the request if one was posted, else from the store, else it is new;
        // in every case it is keyed to the receipt id fixed above.
        if (assignReceipt==null)
        {
            assignReceipt=assignReceiptDao.getAssignReceipt(receiptId);
            if (assignReceipt==null)
            {
                assignReceipt=new AssignReceipt();
                assignReceipt.setReceiptId(receiptId);
            }
        }
        else
        {
            assignReceipt.setReceiptId(receiptId);
        }

        assignReceiptDao.save(assignReceipt);

        // The department reply is stored only if the form sent one, and it is always rekeyed to
        // this receipt and department.
        if (assignReceiptReply != null)
        {
            assignReceiptReply.setReceiptId(receiptId);
            assignReceiptReply.setDeptId(deptId);
            assignReceiptDao.save(assignReceiptReply);
        }

        if (attachments != null)
        {
            // The reply's existing attachment id is reused, so saving updates the same set instead
            // of starting a new one. The change is logged before saving, and the id returned by
            // the save is stored on the reply.
            ReceiptReply reply = getReply();

            if (reply.getAttachmentId() != null)
                attachments.setAttachmentId(reply.getAttachmentId());

            itemService.attachmentLog(attachments, getReceiptId(), deptId);
            reply.setAttachmentId(attachments.save(userId, deptId, "od_assign"));

            assignReceiptDao.save(reply);
        }

        return receiptId;

    }

    /**
     * saveReply runs first so that the receipt exists and receiptId is set before the parent
     * handles the reply.
     */
    @Transactional
    @Service(method = HttpMethod.post)
    public void reply() throws Exception
    {
        saveReply();
        super.reply();
    }
}
