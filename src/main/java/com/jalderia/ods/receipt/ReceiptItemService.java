/*
 * Writes ReceiptItemBak log rows for receipt attachments and other item changes. Every
 * attachmentLog overload ends in the String version. That version takes a record from initBak,
 * sets the message and target name, and adds it through ReceiptDao. initBak stamps the current
 * online user, department, login method and time. The transactional PageAttachmentList overload
 * compares uploaded files with the existing items to log additions, and loads each listed deleted
 * attachment to log deletions.
 */
package com.jalderia.ods.receipt;

import com.jalderia.ods.receipt.meeting.MeetingReceiptDao;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.PageAttachmentList;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

public class ReceiptItemService
{
    @Inject
    private MeetingReceiptDao meetingDao;

    @Inject
    private ReceiptDao dao;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    public ReceiptDao getDao()
    {
        return dao;
    }

    @Transactional
    public void attachmentLog(PageAttachmentList attachments, Long receiptId, Integer tarDeptId) throws Exception
    {
        // files are the uploads in this request; items are compared against them to decide which
        // uploads are new.
        InputFile[] files = attachments.getFiles();
        List<PageAttachmentList.Item> items = attachments.getItems();
        if (CollectionUtils.isNotEmpty(items))
        {
            if (files != null)
            {
                String newFileName;
                for (InputFile file : files)
                {
                    long size = file.size();
                    // isExist is true when no item has the same hash of name and size. For
                    // example, an upload "a.pdf" of 100 bytes matches an item "a.pdf" of 100 bytes
                    // and is not logged again.
                    boolean isExist = items.stream().noneMatch(item ->
                            Objects.hash(item.getName(), item.getSize()) == Objects.hash(file.getName(), size));
                    if (isExist)
                    {
                        // The log text is built from the upload's name and size, the current time
                        // and the current user's name.
                        newFileName = Tools.getMessage("ods.receipt.attachment.item.log",
                                file.getName(), file.size(), new Date(), userOnlineInfo.getUserName());
                        attachmentLog(newFileName, file.getName(), receiptId, tarDeptId, LogAction.add);
                    }
                }
            }

            // deleteds is a comma-separated list of attachment numbers; each is loaded under the
            // list's attachmentId, and numbers that load nothing are skipped.
            if (StringUtils.isNotEmpty(attachments.getDeleteds()))
            {
                String[] deleteds = attachments.getDeleteds().split(",");

                for (String no : deleteds)
                {
                    Attachment attachment = dao.load(Attachment.class, attachments.getAttachmentId(), no);
                    if (attachment != null)
                        attachmentLog(attachment, receiptId, tarDeptId, LogAction.delete);
                }
            }
        } else
        {
            // With no existing items, every non-null uploaded file is logged as an addition.
            if (files != null)
            {
                for (InputFile file : files)
                {
                    if (file != null)
                    {
                        String newFileName = Tools.getMessage("ods.receipt.attachment.item.log",
                                file.getName(), file.size(), new Date(), userOnlineInfo.getUserName());
                        attachmentLog(newFileName, file.getName(), receiptId, tarDeptId, LogAction.add);
                    }
                }
            }
        }
    }

    public void attachmentLog(Long attachmentId, Integer attachmentNo, Long receiptId,
                              Integer tarDeptId, LogAction logAction) throws Exception
    {
        Attachment attachment = dao.load(Attachment.class, attachmentId, attachmentNo);
        attachmentLog(attachment, receiptId, tarDeptId, logAction);
    }

    public void attachmentLog(Attachment attachment, Long receiptId, Integer tarDeptId,
                              LogAction logAction) throws Exception
    {
        // Unlike new uploads, a stored attachment is described by its own upload time and uploader
        // rather than by the current time and user.
        String message = Tools.getMessage("ods.receipt.attachment.item.log", attachment.getFileName(),
                attachment.getSize(), attachment.getUploadTime(), attachment.getUser().getUserName());
        attachmentLog(message, attachment.getFileName(), receiptId, tarDeptId, logAction);
    }

    public void attachmentLog(String message, String targetName, Long receiptId,
                              Integer tarDeptId, LogAction logAction) throws Exception
    {
        ReceiptItemBak bak = initBak(receiptId, tarDeptId, logAction);
        
        bak.setMessage(message);
        bak.setTargetName(targetName);

        // Each call adds exactly one log row.
        dao.add(bak);
    }

    public ReceiptItemBak initBak(Long receiptId, Integer tarDeptId, LogAction logAction)
    {
        ReceiptItemBak bak = new ReceiptItemBak();
        bak.setReceiptId(receiptId);
        bak.setTarDeptId(tarDeptId);
        bak.setLogAction(logAction);

        // Without online user info, userId, deptId and loginMethod stay null, and the record later
        // shows an empty user name and department.
        if (userOnlineInfo != null)
        {
            bak.setUserId(userOnlineInfo.getUserId());
            bak.setDeptId(userOnlineInfo.getDeptId());
            bak.setLoginMethod(userOnlineInfo.getLoginMethod());
        }

        bak.setBakTime(new Date());
        return bak;
    }
}
