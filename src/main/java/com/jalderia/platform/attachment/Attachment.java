/*
 * Persistent attachment record keyed by group id plus number, whose bytes live in a file service
 * and not in the database. Content is reached through getInputable: a transient inputable set by
 * the caller comes first, otherwise it is loaded lazily from filePath through the
 * CommonFileService bean and cached. setInputable marks content as new; getNewContent exposes only
 * such caller-set content, and contentStored drops it once it has been written to filePath, so
 * later reads go back to the file service. Extracted text is cached in a transient field and
 * cleared whenever content is replaced or deleted. Ordering, equality and hashing use the two key
 * fields.
 */
package com.jalderia.platform.attachment;

import com.jalderia.platform.commons.IDEncoder;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.ext.TextExtractors;
import net.cyan.commons.file.CommonFile;
import net.cyan.commons.file.CommonFileService;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Inputable;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 附件，一组附件共用一个attachmentId，组内用attachmentNo区分，
 * 附件内容存放在文件存储服务中，路径记录在filePath中
 */
@Entity(table = "PFATTACHMENT", keys = {"attachmentId", "attachmentNo"})
public class Attachment implements Comparable<Attachment>
{
    /**
     * 附件组ID，为空时保存时生成
     */
    @Generatable(length = 13)
    private Long attachmentId;

    /**
     * 附件在组内的序号
     */
    private Integer attachmentNo;

    /**
     * 附件名称，显示给用户看的名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String attachmentName;

    /**
     * 文件名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String fileName;

    /**
     * 文件大小，字节数
     */
    private Long fileSize;

    /**
     * 上传时间
     */
    private Date uploadTime;

    /**
     * 上传者
     */
    private Integer userId;

    // User row loaded by the ORM through the USERID column; it is not serialized.
    @NotSerialized
    @ToOne("USERID")
    private User user;

    /**
     * 上传者所在部门
     */
    private Integer deptId;

    /**
     * 附件所属的业务标记，如od、eoa、oa.ledger
     */
    @ColumnDescription(type = "varchar(50)")
    private String tag;

    /**
     * 附件关联的业务对象
     */
    @ColumnDescription(type = "varchar(250)")
    private String linkId;

    /**
     * 附件的全局唯一标识，32位，可以代替编码后的ID出现在url中
     */
    @Index
    @ColumnDescription(type = "varchar(32)")
    private String uuid;

    /**
     * 文件类型，普通附件、图片或视频
     */
    private FileType fileType;

    /**
     * 附件内容在文件存储服务中的路径
     */
    @ColumnDescription(type = "varchar(250)")
    private String filePath;

    /**
     * 附件内容，新上传时由调用者设置，否则从filePath读取
     */
    @NotSerialized
    private transient Inputable inputable;

    /**
     * 从附件内容中提取的文本，第一次读取时提取
     */
    @NotSerialized
    private transient String text;

    /**
     * 内容是否由调用者设置、尚未写入文件存储
     */
    private transient boolean newContent;

    /**
     * 把url中的编码ID还原为附件ID
     *
     * @param encodedId 编码后的ID
     * @return 附件ID
     */
    public static Long decodeId(String encodedId)
    {
        // Inverse of getEncodedId; both delegate to IDEncoder.
        return IDEncoder.decode(encodedId);
    }

    /**
     * 附件内容所在的文件存储服务
     */
    static CommonFileService getFileService()
    {
        // Starts as null so that, if the lookup fails and wrapException returns, the null check
        // below still stops with an IllegalStateException.
        CommonFileService service = null;
        try
        {
            service = Tools.getBean(CommonFileService.class);
        }
        catch (Exception ex)
        {
            Tools.wrapException(ex);
        }

        // A missing bean is a configuration error; failing here means callers never receive null.
        if (service == null)
            throw new IllegalStateException("no CommonFileService for attachment content");

        return service;
    }

    public Long getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    public Integer getAttachmentNo()
    {
        return attachmentNo;
    }

    public void setAttachmentNo(Integer attachmentNo)
    {
        this.attachmentNo = attachmentNo;
    }

    /**
     * url中使用的编码ID
     */
    @NotSerialized
    public String getEncodedId()
    {
        // Encodes only attachmentId, so every attachment in one group shares this encoded id.
        return IDEncoder.encode(attachmentId);
    }

    public String getAttachmentName()
    {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName)
    {
        this.attachmentName = attachmentName;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public Long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(Long fileSize)
    {
        this.fileSize = fileSize;
    }

    /**
     * 文件大小，未记录大小时取内容的长度
     */
    @NotSerialized
    public long getSize()
    {
        // A recorded size is used as it is; only when it is null is the content opened and
        // measured, which may read from the file service.
        if (fileSize != null)
            return fileSize;

        Inputable content = getInputable();
        try
        {
            // No content gives 0; an IOException from size() is rethrown unchecked because the
            // method declares no checked exceptions.
            return content == null ? 0 : content.size();
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
    }

    public Date getUploadTime()
    {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime)
    {
        this.uploadTime = uploadTime;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public String getLinkId()
    {
        return linkId;
    }

    public void setLinkId(String linkId)
    {
        this.linkId = linkId;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public FileType getFileType()
    {
        return fileType;
    }

    public void setFileType(FileType fileType)
    {
        this.fileType = fileType;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    /**
     * 扩展名，小写，不带点，取自文件名，没有文件名时取自附件名称，没有扩展名时返回空字符串
     */
    @NotSerialized
    public String getExtName()
    {
        // The file name is preferred over the display name; a null from IOUtils becomes an empty
        // string, so getText can pass it on without a null check.
        String ext = IOUtils.getExtName(fileName == null ? attachmentName : fileName);
        return ext == null ? "" : ext;
    }

    /**
     * 附件内容，新设置的内容优先，否则读取文件存储中的文件，都没有时返回null
     */
    @NotSerialized
    public Inputable getInputable()
    {
        // The file service is asked only when nothing is cached and a path exists; a missing file
        // leaves inputable null, so the lookup repeats on each call.
        if (inputable == null && filePath != null)
        {
            CommonFile file = getFileService().getFile(filePath);
            if (file.exists())
                inputable = file.getInputable();
        }

        return inputable;
    }

    public void setInputable(Inputable inputable)
    {
        this.inputable = inputable;
        // Cached text belongs to the old content, so it is cleared.
        this.text = null;
        // Setting null clears the new-content flag, so getNewContent then returns null and nothing
        // is pending.
        this.newContent = inputable != null;
    }

    /**
     * 调用者设置的、尚未写入文件存储的内容
     */
    Inputable getNewContent()
    {
        // Content loaded from filePath has newContent false, so only caller-supplied content is
        // reported as pending.
        return newContent ? inputable : null;
    }

    /**
     * 内容已写入filePath，以后从文件存储读取
     */
    void contentStored()
    {
        // Dropping the cached content makes the next getInputable reload it from filePath.
        inputable = null;
        newContent = false;
    }

    /**
     * 附件内容，同getInputable
     */
    @NotSerialized
    public Inputable getContent()
    {
        return getInputable();
    }

    /**
     * 附件内容和名称组成的文件，没有内容时返回null
     */
    @NotSerialized
    public InputFile getInputFile()
    {
        Inputable content = getInputable();
        if (content == null)
            return null;

        // The display name is preferred for the file name here, the reverse of the choice
        // getExtName makes.
        return new InputFile(content, attachmentName == null ? fileName : attachmentName);
    }

    /**
     * 从附件内容中提取的纯文本，没有内容或者不支持此类文件时返回null
     */
    @NotSerialized
    public String getText()
    {
        // Null also means not yet extracted, so content with no text or of an unsupported type is
        // extracted again on each call.
        if (text == null)
        {
            try
            {
                Inputable content = getInputable();
                if (content != null)
                {
                    // try-with-resources closes the stream even when extraction throws.
                    try (InputStream in = content.getInputStream())
                    {
                        text = TextExtractors.extract(in, getExtName());
                    }
                }
            }
            catch (Throwable ex)
            {
                // Any failure, including an Error since Throwable is caught, is logged with both
                // key parts, and the method then returns null.
                Tools.log("extract text fail, attachmentId:" + attachmentId + " attachmentNo:" + attachmentNo, ex);
            }
        }

        return text;
    }

    /**
     * 附件的文本内容，用于检索和热词统计，同getText
     */
    @NotSerialized
    public String getTextContent()
    {
        return getText();
    }

    /**
     * 复制一个新的附件，复制名称、类型和内容，不复制ID、序号和存储路径，保存后成为新的附件
     */
    public Attachment cloneAttachment()
    {
        // Uploader, department, upload time, link id and uuid are also left unset on the copy.
        Attachment attachment = new Attachment();
        attachment.setAttachmentName(attachmentName);
        attachment.setFileName(fileName);
        attachment.setFileSize(fileSize);
        attachment.setFileType(fileType);
        attachment.setTag(tag);
        // Going through setInputable marks the content as new, so the copy's bytes are pending
        // even when they are read from the original's file.
        attachment.setInputable(getInputable());

        return attachment;
    }

    /**
     * 删除文件存储中的附件内容，记录本身由调用者删除
     */
    public void delete()
    {
        if (filePath != null)
            getFileService().delete(filePath);

        // Clears cached content, text and the pending flag; filePath itself stays unchanged.
        inputable = null;
        text = null;
        newContent = false;
    }

    /**
     * 同一组附件按序号排序
     */
    public int compareTo(Attachment o)
    {
        // Sorts by number first and then by group id, with nulls first in each; for example,
        // numbers 2 and 1 put 1 first whatever the groups.
        int c = compare(attachmentNo, o.attachmentNo);
        if (c == 0)
            c = compare(attachmentId, o.attachmentId);

        return c;
    }

    private static <T extends Comparable<T>> int compare(T a, T b)
    {
        // Null-first comparison: (null, 5) gives -1, (5, null) gives 1 and (null, null) gives 0.
        if (a == null)
            return b == null ? 0 : -1;

        return b == null ? 1 : a.compareTo(b);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        if (!(o instanceof Attachment))
            return false;

        Attachment that = (Attachment) o;

        // An attachment with a null key part equals only itself; for example, two new attachments
        // whose ids are both null are not equal, although their hash codes match.
        return attachmentId != null && attachmentNo != null
                && attachmentId.equals(that.attachmentId) && attachmentNo.equals(that.attachmentNo);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two key fields that equals compares.
        return Objects.hash(attachmentId, attachmentNo);
    }
}
