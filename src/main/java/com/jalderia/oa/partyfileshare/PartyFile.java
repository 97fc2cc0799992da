/*
 * Persistent shared file mapped to OAPARTYFILE and keyed by fileId. Most references are kept
 * twice: as an integer column (deptId, folderId, and the attachmentId and attachmentNo pair) and
 * as a related object joined on that same column (dept, fileFolder, fileContent). The column and
 * the object must therefore name the same row. shares holds the per-department share rows. canShow
 * decides from the stored extension alone whether the browser can display the file.
 */
package com.jalderia.oa.partyfileshare;

import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.organ.Dept;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.OneToMany;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 部门共享文件：属于一个部门，可放在一个文件夹里，共享给其他部门；内容存为一个附件
 */
@Entity(table = "OAPARTYFILE", keys = "fileId")
public class PartyFile
{
    /**
     * 浏览器里可直接查看的文件类型
     */
    private static final List<String> SHOWABLE_TYPES =
            Arrays.asList("jpg", "jpeg", "gif", "bmp", "png", "pdf", "txt");

    /**
     * Key that PartyFileShare.fileId rows and PartyFileDao.getShareFileCount refer to, declared
     * generatable with length 9.
     */
    @Generatable(length = 9)
    private Integer fileId;

    /**
     * 文件名称，不含扩展名
     */
    @ColumnDescription(type = "varchar(250)")
    private String fileName;

    /**
     * 文件类型(扩展名)
     */
    @ColumnDescription(type = "varchar(50)")
    private String fileType;

    /**
     * 文件大小(字节)
     */
    private Long fileSize;

    /**
     * 摘要
     */
    @ColumnDescription(type = "varchar(500)")
    private String summary;

    /**
     * 用于全文检索的文件文本
     */
    @NotSerialized
    private String text;

    /**
     * 是否在线编辑的文档
     */
    private Boolean editFile;

    /**
     * 上传时间
     */
    private Date uploadTime;

    /**
     * 修改时间
     */
    private Date updateTime;

    /**
     * 所属部门
     */
    private Integer deptId;

    /**
     * Joined on DEPTID, so it is the department whose id deptId holds.
     */
    @NotSerialized
    @ToOne("DEPTID")
    private Dept dept;

    /**
     * 所在文件夹，不在文件夹里时为空
     */
    private Integer folderId;

    /**
     * Joined on the FOLDERID column that folderId holds. PartyFileDao.getShareFileCount uses
     * folderId so that a share of the folder also grants access to this file.
     */
    @NotSerialized
    @ToOne("FOLDERID")
    private PartyFileFolder fileFolder;

    /**
     * 文件内容所在的附件
     */
    private Long attachmentId;

    /**
     * Second half of the two-column reference to the attachment; attachmentId alone does not
     * identify fileContent.
     */
    private Integer attachmentNo;

    /**
     * Joined on both ATTACHMENTID and ATTACHMENTNO. PartyFileDownPage reports not found when this
     * or its input file is null, and otherwise streams it.
     */
    @NotSerialized
    @ToOne({"ATTACHMENTID", "ATTACHMENTNO"})
    private Attachment fileContent;

    /**
     * 共享给的部门
     */
    @NotSerialized
    @OneToMany
    private List<PartyFileShare> shares;

    /**
     * 文件能否在浏览器里直接查看
     */
    public boolean canShow()
    {
        // The extension must be stored without a dot, because the name cell and the download page
        // add the dot themselves. Lowercasing with Locale.ROOT keeps matching independent of the
        // server locale, so PDF or Pdf becomes pdf and returns true. docx returns false. A null
        // fileType also returns false, and the null check stops toLowerCase from being called on
        // null.
        return fileType != null && SHOWABLE_TYPES.contains(fileType.toLowerCase(Locale.ROOT));
    }

    public Integer getFileId()
    {
        return fileId;
    }

    public void setFileId(Integer fileId)
    {
        this.fileId = fileId;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileType()
    {
        return fileType;
    }

    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    public Long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(Long fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public Boolean getEditFile()
    {
        return editFile;
    }

    public void setEditFile(Boolean editFile)
    {
        this.editFile = editFile;
    }

    public Date getUploadTime()
    {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime)
    {
        this.uploadTime = uploadTime;
    }

    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Dept getDept()
    {
        return dept;
    }

    public void setDept(Dept dept)
    {
        this.dept = dept;
    }

    public Integer getFolderId()
    {
        return folderId;
    }

    public void setFolderId(Integer folderId)
    {
        this.folderId = folderId;
    }

    public PartyFileFolder getFileFolder()
    {
        return fileFolder;
    }

    public void setFileFolder(PartyFileFolder fileFolder)
    {
        this.fileFolder = fileFolder;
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

    public Attachment getFileContent()
    {
        return fileContent;
    }

    public void setFileContent(Attachment fileContent)
    {
        this.fileContent = fileContent;
    }

    public List<PartyFileShare> getShares()
    {
        return shares;
    }

    public void setShares(List<PartyFileShare> shares)
    {
        this.shares = shares;
    }
}
