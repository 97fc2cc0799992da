/*
 * Serves attachment content through the url forms on down, where the first path part is a uuid or
 * an encoded group id and the second is the attachment number. A lookup tries the uuid first, then
 * the decoded id with the number; a miss in either case gives the same not-found error. Each
 * served file is logged as a view or a download for the logged-in user.
 */
package com.jalderia.platform.attachment;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Date;
import java.util.Locale;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 附件的查看和下载，url中用编码后的附件ID（或32位的uuid）和附件序号定位附件，
 * 每次查看或下载都记录到附件日志中
 */
@Service
public class AttachmentPage
{
    @Inject
    private AttachmentDao dao;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * 获取附件内容
     *
     * @param encodedId    编码后的附件ID，或者附件的uuid
     * @param attachmentNo 附件序号，用uuid定位时不使用
     * @param contentType  返回内容的类型，为空时由文件名决定
     * @param ext          url中的扩展名，只用来让浏览器识别文件类型
     * @param show         为true时在浏览器中查看，否则下载
     * @return 附件文件
     */
    @Service(url = {"/attachment/{$0}/{$1}", "/attachment/{$0}/{$1}.{ext}", "/attachment/{$0}/{$1}/{name}.{ext}"})
    public InputFile down(String encodedId, Integer attachmentNo, String contentType, String ext, Boolean show)
            throws Exception
    {
        Attachment attachment = getAttachment(encodedId, attachmentNo);
        if (attachment == null)
            throw new NoErrorException("attachment.not_found");

        InputFile file = attachment.getInputFile();
        if (file == null)
            throw new NoErrorException("attachment.not_found");

        // A requested content type replaces the file's own only when it is not in the active list;
        // e.g. application/pdf is applied, while text/html or image/svg+xml is ignored and the
        // file keeps its type.
        if (!StringUtils.isEmpty(contentType) && !isActiveContentType(contentType))
            file.setContentType(contentType);

        // Only show=true sets an inline Content-Disposition here; otherwise no header is set by
        // this method.
        boolean inline = show != null && show;
        if (inline)
        {
            RequestContext context = RequestContext.getContext();
            if (context != null && context.getResponse() != null)
                context.getResponse().setHeader("Content-Disposition", "inline");
        }

        log(attachment, inline ? AttachmentLogType.SHOW : AttachmentLogType.DOWN);

        return file;
    }

    private static boolean isActiveContentType(String contentType)
    {
        // Lower-cased with Locale.ROOT so that e.g. TEXT/HTML matches regardless of the server's
        // default locale.
        String type = contentType.toLowerCase(Locale.ROOT);
        return type.contains("html") || type.contains("xml") || type.contains("svg") || type.contains("script") ||
                type.contains("xsl") || type.contains("shockwave");
    }

    private Attachment getAttachment(String encodedId, Integer attachmentNo) throws Exception
    {
        if (StringUtils.isEmpty(encodedId))
            return null;

        // 32 characters is the length of a uuid; an encoded id is shorter.
        if (encodedId.length() == 32)
        {
            // When no row has this uuid, the same string still goes on to be decoded as an id
            // below.
            Attachment attachment = dao.getAttachmentByUUID(encodedId);
            if (attachment != null)
                return attachment;
        }

        // A group id alone cannot select one row, so a missing number means not found.
        if (attachmentNo == null)
            return null;

        Long attachmentId;
        try
        {
            // A string that does not decode throws IllegalArgumentException, which is treated as
            // not found.
            attachmentId = Attachment.decodeId(encodedId);
        }
        catch (IllegalArgumentException ex)
        {
            return null;
        }

        return dao.getAttachment(attachmentId, attachmentNo);
    }

    private void log(Attachment attachment, AttachmentLogType type) throws Exception
    {
        // Access without a login (e.g. through a fetcher inside the system) is not recorded.
        if (userOnlineInfo == null || userOnlineInfo.getUserId() == null)
            return;

        // The row copies group, number and name from the attachment at access time, under a fresh
        // uuid key.
        AttachmentLog log = new AttachmentLog();
        log.setLogId(Tools.getUUID());
        log.setAttachmentId(attachment.getAttachmentId());
        log.setAttachmentNo(attachment.getAttachmentNo());
        log.setAttachmentName(attachment.getAttachmentName());
        log.setUserId(userOnlineInfo.getUserId());
        log.setLogTime(new Date());
        log.setType(type);

        dao.add(log);
    }
}
