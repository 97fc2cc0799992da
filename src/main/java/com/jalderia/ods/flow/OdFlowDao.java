/*
 * Storage for document flows, built on the exchange storage. Most lookups are abstract methods
 * with no body here, each described only by its @LoadByKey or @OQL annotation. These cover flow
 * instances, send flow instances found by document or send number, sends with no record, and
 * document attributes. The one overload with a body picks between the two send-number queries.
 * copyDocument writes a new document row first, then its text rows, then the document again with
 * its main text, and copies the attachments into a new group through AttachmentDao.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.document.DocumentAttribute;
import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.ExchangeDao;
import com.jalderia.ods.exchange.Send;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.commons.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;

/**
 * 公文流程的存储：流程实例、发文流程实例和公文
 */
public abstract class OdFlowDao extends ExchangeDao
{
    @LoadByKey
    public abstract OdFlowInstance getOdFlowInstance(Long instanceId) throws Exception;

    @OQL("select i from OdFlowInstance i where receiveId=:1")
    public abstract OdFlowInstance getOdFlowInstanceByReceiveId(Long receiveId) throws Exception;

    @LoadByKey
    public abstract SendFlowInstance getSendFlowInstance(Long instanceId) throws Exception;

    @OQL("select s from SendFlowInstance s where s.documentId = ?1")
    public abstract SendFlowInstance getSendFlowInstanceByDocumentId(Long documentId) throws Exception;

    /**
     * Finds the send flow a department started under this send number, whatever the number type.
     * Results are ordered by instanceId, so when several flows share the number they come back in
     * a fixed order.
     */
    @OQL("select s from SendFlowInstance s where s.sendDeptId=:1 and s.document.sendNumber=:2 order by s.instanceId")
    public abstract SendFlowInstance getSendFlowInstanceBySendNumber(Integer deptId, String sendNumber) throws Exception;

    @OQL("select s from SendFlowInstance s where s.sendDeptId=:1 and s.document.sendNumber=:2 and s.sendNumberId=:3 " +
            "order by s.instanceId")
    public abstract SendFlowInstance getSendFlowInstanceBySendNumberId(Integer deptId, String sendNumber,
                                                                       Integer sendNumberId) throws Exception;

    /**
     * The send flow of the department that used the send number, of the given send number type
     * when one is given.
     */
    public SendFlowInstance getSendFlowInstanceBySendNumber(Integer deptId, String sendNumber, Integer sendNumberId)
            throws Exception
    {
        // With no number type, any flow of the department with this number matches; with one, such
        // as 3, only flows whose sendNumberId is 3 match.
        if (sendNumberId == null)
            return getSendFlowInstanceBySendNumber(deptId, sendNumber);

        return getSendFlowInstanceBySendNumberId(deptId, sendNumber, sendNumberId);
    }

    /**
     * Send flows marked sended = 1 whose document has no Send row yet, oldest instance first, at
     * most 100 per call.
     */
    @OQL("select s from SendFlowInstance s where s.sended=1 and not exists " +
            "(select 1 from Send d where d.documentId=s.documentId) order by s.instanceId limit 100")
    public abstract List<SendFlowInstance> getSendFlowInstancesWithoutRecord() throws Exception;

    /**
     * The earliest send of the instance by sendTime, or none.
     */
    @OQL("select s from Send s where s.instanceId=:1 order by s.sendTime limit 1")
    public abstract Send getSendByInstanceId(Long instanceId) throws Exception;

    @LoadByKey
    public abstract DocumentAttribute getDocumentAttribute(String attributeName) throws Exception;

    /**
     * A new document with the fields, texts and attachments of the given one; the receipt is not
     * copied.
     */
    public OfficeDocument copyDocument(OfficeDocument document) throws Exception
    {
        // Fields are copied one by one. The create and last times are set to now rather than
        // copied.
        OfficeDocument copy = new OfficeDocument();
        copy.setTitle(document.getTitle());
        copy.setTitleText(document.getTitleText());
        copy.setSendNumber(document.getSendNumber());
        copy.setSecret(document.getSecret());
        copy.setPriority(document.getPriority());
        copy.setSubject(document.getSubject());
        copy.setSendCount(document.getSendCount());
        copy.setSigner(document.getSigner());
        copy.setSignTime(document.getSignTime());
        copy.setSourceDept(document.getSourceDept());
        copy.setSourceDeptCode(document.getSourceDeptCode());
        copy.setCreateDeptId(document.getCreateDeptId());
        copy.setBusinessTag(document.getBusinessTag());
        copy.setMainReceivers(document.getMainReceivers());
        copy.setCopyReceivers(document.getCopyReceivers());
        copy.setAttachmentId(copyAttachments(document.getAttachmentId()));
        copy.setAttributes(document.getAttributes());
        copy.setReceiverList(document.getReceiverList());
        copy.setCreateTime(new Date());
        copy.setLastTime(new Date());
        // The copy must be added before any text is copied, since each text copy takes
        // copy.getDocumentId().
        add(copy);

        // every text of the document is copied, the main text's copy (the last) staying the main one
        DocumentText text = document.getText();
        // The main text is skipped here and copied last. For example, with texts A, B and C and B
        // as main, A and C are copied first, then B. Each text id must be non-null for equals.
        for (DocumentText other : document.getTexts())
        {
            if (text == null || !other.getTextId().equals(text.getTextId()))
                copyText(other, copy);
        }
        // With no main text, every text is copied but the copy gets no main text and is not
        // updated again.
        if (text != null)
        {
            DocumentText textCopy = copyText(text, copy);
            copy.setTextId(textCopy.getTextId());
            copy.setText(textCopy);
            // This update is needed because the text id was set after the first add.
            update(copy);
        }

        return copy;
    }

    /**
     * Adds one new text row under the copy, with the body read through getDocumentTextBody, the
     * size, type and content taken from the source, and the last time set to now.
     */
    private DocumentText copyText(DocumentText text, OfficeDocument copy) throws Exception
    {
        DocumentText textCopy = new DocumentText();
        textCopy.setDocumentId(copy.getDocumentId());
        textCopy.setType(text.getType());
        textCopy.setTextBody(getDocumentTextBody(text));
        textCopy.setFileSize(text.getFileSize());
        textCopy.setTextContent(text.getTextContent());
        textCopy.setLastTime(new Date());
        add(textCopy);
        return textCopy;
    }

    /**
     * A new attachment group with copies of the given group's attachments, so that files added to
     * one document's attachments do not show on the other's; null when there are none.
     */
    private Long copyAttachments(Long attachmentId) throws Exception
    {
        // A document with no attachment group gets no group either.
        if (attachmentId == null)
            return null;

        AttachmentDao attachmentDao = Tools.getBean(AttachmentDao.class);
        List<Attachment> copies = new ArrayList<Attachment>();
        for (Attachment attachment : attachmentDao.getAttachments(attachmentId))
            copies.add(attachment.cloneAttachment());

        // A group that holds no attachments yields null rather than a new empty group.
        return copies.isEmpty() ? null : attachmentDao.save(copies);
    }
}
