/*
 * Keeps attachment rows and their content together: saving fills in missing fields and uploads
 * newly set content to the file service before the row is written, and deletion removes both.
 * Attachments form groups that share one attachmentId and are numbered by attachmentNo after the
 * group's current maximum. Ids come from a range fixed by the system code, and a static last-id
 * counter keeps ids given out in this JVM increasing even before their rows are saved.
 */
package com.jalderia.platform.attachment;

import com.jalderia.platform.commons.Tools;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.Inputable;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 附件的数据访问，保存附件时把附件内容写入文件存储服务
 */
public abstract class AttachmentDao extends GeneralDao
{
    /**
     * 附件ID中节点编号之后的位数，附件ID除以此数得到生成它的节点编号
     */
    private static final long NODE_RANGE = 10000000000L;

    /**
     * 本节点最后分配的附件ID
     */
    private static long lastAttachmentId;

    @OQL("select a from Attachment a where a.attachmentId=:1 and a.attachmentNo=:2")
    public abstract Attachment getAttachment(Long attachmentId, Integer attachmentNo) throws Exception;

    @OQL("select a from Attachment a where a.attachmentId=:1 order by a.attachmentNo")
    public abstract List<Attachment> getAttachments(Long attachmentId) throws Exception;

    @OQL("select a from Attachment a where a.uuid=:1")
    public abstract Attachment getAttachmentByUUID(String uuid) throws Exception;

    /**
     * Null when the group has no rows; getMaxAttachmentNo turns that into 0.
     */
    @OQL("select max(a.attachmentNo) from Attachment a where a.attachmentId=:1")
    protected abstract Integer getMaxAttachmentNo0(Long attachmentId) throws Exception;

    @OQLUpdate("delete from Attachment a where a.attachmentId=:1 and a.attachmentNo=:2")
    protected abstract int deleteAttachment0(Long attachmentId, Integer attachmentNo) throws Exception;

    @OQL("select max(a.attachmentId) from Attachment a where a.attachmentId>=:1 and a.attachmentId<:2")
    protected abstract Long getMaxAttachmentId(Long min, Long max) throws Exception;

    /**
     * 组内最大的附件序号，没有附件时为0
     */
    public Integer getMaxAttachmentNo(Long attachmentId) throws Exception
    {
        Integer no = getMaxAttachmentNo0(attachmentId);
        return no == null ? 0 : no;
    }

    /**
     * 分配一个新的附件ID，ID的高位是本节点的系统编号
     */
    public Long getAttachmentId() throws Exception
    {
        // Example: system code 3 gives min 30000000000, and the query then covers ids from there
        // up to but not including 40000000000.
        long min = Tools.getSystemCode() * NODE_RANGE;
        Long max = getMaxAttachmentId(min, min + NODE_RANGE);

        synchronized (AttachmentDao.class)
        {
            // The new id is one past the largest of the range start, the last id given out here
            // and the largest saved id: with an empty range and a fresh JVM, code 3 yields
            // 30000000001, and a second call before any save yields 30000000002.
            long id = Math.max(min, Math.max(lastAttachmentId, max == null ? 0 : max)) + 1;
            lastAttachmentId = id;
            return id;
        }
    }

    /**
     * 删除一个附件，包括文件存储中的内容
     */
    public void deleteAttachment(Long attachmentId, Integer attachmentNo) throws Exception
    {
        // Does nothing when no row matches; the attachment's own delete runs first, so if it
        // throws, the row is not removed.
        Attachment attachment = getAttachment(attachmentId, attachmentNo);
        if (attachment != null)
        {
            attachment.delete();
            deleteAttachment0(attachmentId, attachmentNo);
        }
    }

    /**
     * 保存实体，实体为附件时先写入附件内容
     */
    @Override
    public void save(Object entity) throws Exception
    {
        // store runs first so the generated fields and the file size are set before the row is
        // written.
        if (entity instanceof Attachment)
            store((Attachment) entity);

        super.save(entity);
    }

    /**
     * 把一组附件保存为一个新的附件组，按顺序编号
     *
     * @return 新的附件ID
     */
    public Long save(Collection<Attachment> attachments) throws Exception
    {
        return save(null, attachments);
    }

    /**
     * 把附件加入到已有的附件组中，附件ID为空时新建附件组，没有序号的附件排在组内最后
     *
     * @return 附件ID
     */
    public Long save(Long attachmentId, Collection<Attachment> attachments) throws Exception
    {
        // An id of 0 counts as null and starts a new group.
        if (attachmentId == null || attachmentId == 0)
            attachmentId = getAttachmentId();

        // no is the highest number in use; a preset number raises it so later unnumbered
        // attachments follow. Example: group maximum 2 and incoming numbers [none, 5, none] give
        // 3, 5, 6.
        int no = getMaxAttachmentNo(attachmentId);
        for (Attachment attachment : attachments)
        {
            attachment.setAttachmentId(attachmentId);

            if (attachment.getAttachmentNo() == null)
                attachment.setAttachmentNo(++no);
            else
                no = Math.max(no, attachment.getAttachmentNo());

            // Goes through save(Object), so each attachment is completed and its content uploaded;
            // an empty collection saves nothing yet still returns the id.
            save(attachment);
        }

        return attachmentId;
    }

    /**
     * 补齐附件的ID、时间、大小等信息，并把新设置的内容写入文件存储服务
     */
    private void store(Attachment attachment) throws Exception
    {
        if (attachment.getAttachmentId() == null)
            attachment.setAttachmentId(getAttachmentId());

        // Numbers here come from saved rows only; the collection save assigns numbers beforehand,
        // so this applies to attachments saved one at a time.
        if (attachment.getAttachmentNo() == null)
            attachment.setAttachmentNo(getMaxAttachmentNo(attachment.getAttachmentId()) + 1);

        if (attachment.getUploadTime() == null)
            attachment.setUploadTime(new Date());

        if (attachment.getFileName() == null)
            attachment.setFileName(attachment.getAttachmentName());

        if (attachment.getAttachmentName() == null)
            attachment.setAttachmentName(attachment.getFileName());

        if (attachment.getUuid() == null)
            attachment.setUuid(Tools.getUUID());

        if (attachment.getFileType() == null)
            attachment.setFileType(FileType.attachment);

        // Only content set by the caller is written; content read from the store stays where it is.
        Inputable content = attachment.getNewContent();
        if (content != null)
        {
            String path = attachment.getFilePath();
            // A path already set on the attachment is reused, so the content is uploaded to that
            // location.
            if (path == null)
            {
                Date now = new Date();
                String tag = attachment.getTag() == null ? "default" : attachment.getTag();
                // Built as month folder, day folder, attachment, the tag, then
                // attachmentId_attachmentNo, e.g. yyyyMM/yyyyMMdd/attachment/default/12_3 for
                // group 12, number 3, with no tag set.
                path = DateUtils.toString(now, "yyyyMM") + "/" + DateUtils.toString(now, "yyyyMMdd") + "/attachment/"
                        + tag + "/" + attachment.getAttachmentId() + "_" + attachment.getAttachmentNo();
            }

            Attachment.getFileService().upload(path, content);

            attachment.setFilePath(path);
            // The size is taken from the stored file, as a stream content can be read only once.
            attachment.setFileSize(Attachment.getFileService().getFile(path).size());
            attachment.contentStored();
        }
    }
}
