/*
 * Brings remote documents into local records and reports local backs to the remote side. syn runs
 * three loops in order: pull pending receives and store or update them, pull cancelled receive ids
 * and mark the matching local receives, then push unsynced local backs. Each remote item is
 * confirmed only after it has been handled, and each back is flagged only after it has been
 * reported, so an exception stops the run before that item is marked. The deptId set beforehand
 * overrides the department given with each receive.
 */
package com.jalderia.ods.in;

import com.jalderia.in.AttachmentInfo;
import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.Back;
import com.jalderia.ods.exchange.Receive;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentService;
import com.jalderia.platform.organ.Dept;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 收文同步的具体实现
 *
 */
public class OdInterfaceReceiveSynService
{
    @Inject
    private OdInterfaceApi api;

    @Inject
    private OdInterfaceSynDao dao;

    @Inject
    private AttachmentService attachmentService;

    /**
     * When null, the department of each receive is resolved from its remote department id.
     */
    private Integer deptId;

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public void syn() throws Exception
    {
        synReceives();
        synCancelReceives();
        synBacks();
    }

    /**
     * Ends only when a fetch returns an empty list, so it depends on confirmed receives leaving
     * the remote list.
     */
    public void synReceives() throws Exception
    {
        while (true)
        {
            List<ReceiveInfo> receives = api.getReceives();
            if (CollectionUtils.isEmpty(receives))
                return;

            for (ReceiveInfo receive : receives)
            {
                synReceive(receive);

                api.getReceive(receive.getReceiveId());
            }
        }
    }

    /**
     * Upsert keyed by the remote receive id stored as sourceId; an existing receive keeps its
     * ReceiveBase and document, which are then overwritten with the remote fields.
     */
    public void synReceive(ReceiveInfo receiveInfo) throws Exception
    {
        Long receiveId = receiveInfo.getReceiveId();
        Receive receive = dao.getReceiveBySourceId(receiveId.toString());
        ReceiveBase receiveBase;
        OfficeDocument document = null;

        if (receive == null)
        {
            receive = new Receive();
            receiveBase = new ReceiveBase();
            receive.setSourceId(receiveId.toString());
        }
        else
        {
            receiveBase = receive.getReceiveBase();
            document = receiveBase.getDocument();
        }

        if (document == null)
            document = new OfficeDocument();

        Integer deptId = this.deptId;
        if (deptId == null)
        {
            Dept dept = dao.getDeptByUUID(receiveInfo.getDeptId());
            if (dept == null)
                dept = dao.getDeptBySourceId(receiveInfo.getDeptId());

            deptId = dept.getDeptId();
        }

        document.setTitle(receiveInfo.getTitle());
        document.setSendNumber(receiveInfo.getSendNumber());
        document.setSubject(receiveInfo.getSubject());
        document.setSecret(receiveInfo.getSecret());
        document.setPriority(receiveInfo.getPriority());
        document.setSourceDept(receiveInfo.getSourceDept());

        receiveBase.setSendTime(receiveInfo.getSendTime());
        receiveBase.setTitle(receiveInfo.getTitle());
        receiveBase.setSendNumber(receiveInfo.getSendNumber());
        receiveBase.setSourceDeptName(receiveInfo.getSourceDept());
        receiveBase.setPriority(receiveInfo.getPriority());
        receiveBase.setSendType(receiveInfo.getType());
        receiveBase.setDeptId(deptId);

        // State is only set when missing, so a resync of an existing receive keeps its local
        // state.
        if (receiveBase.getState() == null)
            receiveBase.setState(ReceiveState.noAccepted);

        // Each attachment is downloaded and saved as one group whose id goes on the document; with
        // no attachments, the document's existing attachment id stays unchanged.
        List<AttachmentInfo> attachmentInfos = receiveInfo.getAttachments();
        if (!CollectionUtils.isEmpty(attachmentInfos))
        {
            List<Attachment> attachments = new ArrayList<Attachment>(attachmentInfos.size());

            for (AttachmentInfo attachmentInfo : attachmentInfos)
            {
                Attachment attachment = new Attachment();
                attachment.setAttachmentName(attachmentInfo.getAttachmentName());
                attachment.setFileName(attachmentInfo.getAttachmentName());
                InputFile inputFile = api.down(attachmentInfo.getUrl());
                attachment.setFileSize(inputFile.getInputable().size());
                attachment.setInputable(inputFile.getInputable());
                attachments.add(attachment);
            }

            Long attachmentId = attachmentService.save(attachments, "od", null, deptId);

            document.setAttachmentId(attachmentId);
        }

        // The body text is stored as a new DocumentText each time a url is present, and its id
        // replaces the document's text id.
        if (!StringUtils.isEmpty(receiveInfo.getUrl()))
        {
            InputFile inputFile = api.down(receiveInfo.getUrl());
            DocumentText documentText = new DocumentText();
            documentText.setTextBody(inputFile.getInputStream());
            documentText.setType(receiveInfo.getTextType());
            documentText.setFileSize(inputFile.getInputable().size());
            dao.add(documentText);
            document.setTextId(documentText.getTextId());
        }

        // The document must be saved first so its id exists when ReceiveBase takes it.
        dao.save(document);

        if (receiveBase.getDocumentId() == null)
            receiveBase.setDocumentId(document.getDocumentId());

        // ReceiveBase is saved before Receive because a new Receive takes its receiveId from it.
        dao.save(receiveBase);

        if (receive.getReceiveId() == null)
        {
            receive.setReceiveId(receiveBase.getReceiveId());
            dao.save(receive);
        }
    }

    /**
     * Same pull-and-confirm loop as synReceives, but for cancelled receive ids.
     */
    public void synCancelReceives() throws Exception
    {
        while (true)
        {
            List<Long> cancelReceiveIds = api.getCancelReceives();
            if (CollectionUtils.isEmpty(cancelReceiveIds))
                return;

            for (Long receiveId : cancelReceiveIds)
            {
                synCancelReceive(receiveId);

                api.getCancelReceive(receiveId);
            }
        }
    }

    /**
     * Ids with no local receive are skipped, yet the caller still confirms them, so they are not
     * offered again.
     */
    public void synCancelReceive(Long receiveId) throws Exception
    {
        Receive receive = dao.getReceiveBySourceId(receiveId.toString());
        if (receive == null)
            return;

        ReceiveBase receiveBase = receive.getReceiveBase();

        // Receives already canceled, withdrawn or backed keep their state; any other state becomes
        // canceled.
        if (receiveBase.getState() != ReceiveState.canceled && receiveBase.getState() != ReceiveState.withdrawn &&
                receiveBase.getState() != ReceiveState.backed)
        {
            receiveBase.setState(ReceiveState.canceled);
            dao.update(receiveBase);
        }
    }

    /**
     * Each back is reported and only then flagged as synced and updated; a rejected report throws
     * before the flag is set, ending the loop and leaving that back for the next run.
     */
    public void synBacks() throws Exception
    {
        while (true)
        {
            List<Back> backs = dao.getSynBacks();
            if (CollectionUtils.isEmpty(backs))
                return;

            for (Back back : backs)
            {
                synBack(back);

                back.setSyned(true);
                dao.update(back);
            }
        }
    }

    /**
     * A null reason is passed through StringUtils.toString before it is sent.
     */
    public void synBack(Back back) throws Exception
    {
        if (!api.backReceive(back.getReceiveId(), back.getBackTime(), StringUtils.toString(back.getReason())))
            throw new Exception("back receive not accepted: " + back.getReceiveId());
    }
}
