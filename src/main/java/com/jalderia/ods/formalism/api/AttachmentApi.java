/*
 * HTTP endpoints for the attachments of formalism checks. save stores the uploaded file as a new
 * attachment: either it starts a new group or it is appended to an existing group. delete and
 * deleteAll remove numbered entries from a group addressed by its encoded id, and down streams one
 * entry with a download header. The uploaded file reaches save only through the uploadFile
 * property, so that property must be bound before save runs. The DAO does the storage, and the
 * page helper finds the file for downloads.
 */
package com.jalderia.ods.formalism.api;

import com.jalderia.ods.formalism.dto.AttachmentDto;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.attachment.AttachmentPage;
import com.jalderia.platform.attachment.AttachmentService;
import com.jalderia.platform.attachment.FileType;
import com.jalderia.platform.commons.IDEncoder;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Collections;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Json;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.CommonUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

@Service
public class AttachmentApi
{
    @Inject
    private AttachmentDao attachmentDao;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    private AttachmentService service;

    /**
     * Upload bound from the request; save rejects the call when it is null.
     */
    private InputFile uploadFile;

    public InputFile getUploadFile()
    {
        return uploadFile;
    }

    public void setUploadFile(InputFile uploadFile)
    {
        this.uploadFile = uploadFile;
    }

    @Inject
    private AttachmentPage attachmentPage;

    private String previewHtml;

    public String getPreviewHtml()
    {
        return previewHtml;
    }

    public void setPreviewHtml(String previewHtml)
    {
        this.previewHtml = previewHtml;
    }

    @Json
    @Service(url = "/ods/formalism/api/attachment/save", method = HttpMethod.post)
    public AttachmentDto save(Long attachmentId) throws Exception
    {
        // Both an id and a file are required; id 0 is accepted and means a new group, and only
        // null is rejected.
        if (attachmentId == null || uploadFile == null)
            throw new NoErrorException("参数错误");
        Attachment attachment = new Attachment();
        attachment.setAttachmentName(uploadFile.getName());
        attachment.setInputable(uploadFile.getInputable());
        attachment.setFileType(FileType.attachment);
        // Each stored attachment gets a fresh uuid, the formalism tag, and the signed-in user and
        // department as owner.
        attachment.setUuid(CommonUtils.uuid());
        attachment.setTag("formalism");
        attachment.setUserId(userOnlineInfo.getUserId());
        attachment.setDeptId(userOnlineInfo.getDeptId());

        // Id 0 saves without a group id or an attachment number; any other id appends to that
        // group.
        if (attachmentId == 0)
        {
            attachmentDao.save(Collections.singleton(attachment));
        } else
        {
            // Numbers continue after the highest in the group: if the group holds numbers 1 to 3,
            // the new entry gets 4.
            attachment
                    .setAttachmentNo(attachmentDao.getMaxAttachmentNo(attachmentId) + 1);
            attachmentDao.save(attachmentId, Collections.singleton(attachment));
        }
        
        AttachmentDto dto = new AttachmentDto();
        // Properties are copied only after the save call, so the DTO reflects the entity as the
        // save left it, plus its encoded id.
        BeanUtils.copyProperties(attachment, dto);
        dto.setEncodeId(attachment.getEncodedId());
        return dto;
    }

    @Json
    @Service(url = "/ods/formalism/api/attachment/delete", method = HttpMethod.post)
    public Integer delete(String encodeId, String attachmentNo) throws Exception
    {
        if (encodeId == null || StringUtils.isEmpty(attachmentNo))
            throw new NoErrorException("参数错误");
        Long attachmentId = IDEncoder.decode(encodeId);
        
        // attachmentNo is a comma list such as "2,5", which deletes numbers 2 and 5; a non-numeric
        // entry makes parseInt throw. The method returns 0 whenever it finishes.
        String[] nos = attachmentNo.split(",");
        for (String no : nos)
        {
            attachmentDao.deleteAttachment(attachmentId, Integer.parseInt(no));
        }
        return 0;
    }

    @Json
    @Service(url = "/ods/formalism/api/attachment/deleteAll", method = HttpMethod.post)
    public Integer deleteAll(String encodeId) throws Exception
    {
        if (encodeId == null)
            throw new NoErrorException("参数错误");
        Long attachmentId = IDEncoder.decode(encodeId);
        // Each entry of the group is deleted by its own number; an empty group deletes nothing and
        // still returns 0.
        List<Attachment> attachmentList = attachmentDao.getAttachments(attachmentId);
        for (Attachment attachment : attachmentList)
        {
            attachmentDao.deleteAttachment(attachmentId, attachment.getAttachmentNo());
        }
        
        return 0;
    }


    @Service(url = {"/ods/formalism/api/attachmentPage/{$0}/{$1}",
            "/ods/formalism/api/attachmentPage/{$0}/{$1}.{ext}",
            "/ods/formalism/api/attachmentPage/{$0}/{$1}/{name}.{ext}"})
    public InputFile down(String encodedId, Integer attachmentNo,
                          String contentType, String ext, Boolean show)
            throws Exception
    {
        // The path segments supply the encoded id and the attachment number; the helper finds the
        // file, and its name then goes into Content-Disposition.
        InputFile file = attachmentPage.down(encodedId, attachmentNo, contentType,
                ext, show);

        String fileName = file.getName();

        // The name is encoded as GB2312 bytes, and each byte is carried as one ISO-8859-1
        // character, so the header holds the raw GB2312 bytes of a Chinese name.
        RequestContext.getContext().getResponse().setHeader("Content-Disposition",
                "attachment;filename=" + new String(fileName.getBytes("gb2312"),
                        "ISO8859-1"));

        return file;
    }

}
