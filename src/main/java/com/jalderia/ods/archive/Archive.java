/*
 * Persistent entity for the table ODARCHIVE, keyed by archiveId, holding one archived document. It
 * links to the document, its flow instance and its catalog by id, with @ToOne objects joined
 * through those columns. It also stores descriptive fields and the archive PDF. The
 * @CommonFileColumn annotation ties the PDF content to the archivePdf path column, using a path
 * template built from date parts and archiveId. Equality and hashing depend only on archiveId.
 * ArchiveDao picks the highest archiveId for an instance, so one instance may have several archive
 * rows.
 */
package com.jalderia.ods.archive;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.OdFlowInstance;

import java.io.InputStream;
import java.util.Date;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;
import net.cyan.thunwind.storage.CommonFileColumn;

/**
 * 归档文件，一个办结的公文流程归档后的档案信息
 */
@Entity(table = "ODARCHIVE", keys = "archiveId")
public class Archive
{
    @Generatable(length = 13)
    private Long archiveId;

    /**
     * 归档的公文
     */
    private Long documentId;

    /**
     * This is the document joined through DOCUMENTID, which matches documentId.
     */
    @NotSerialized
    @ToOne("DOCUMENTID")
    private OfficeDocument document;

    /**
     * 公文所在的流程实例
     */
    private Long instanceId;

    /**
     * This is the flow instance joined through INSTANCEID.
     */
    @NotSerialized
    @ToOne("INSTANCEID")
    private OdFlowInstance instance;

    /**
     * 所属部门
     */
    private Integer deptId;

    /**
     * 案卷目录
     */
    private Integer catalogId;

    /**
     * This is the catalog joined through CATALOGID, which matches catalogId.
     */
    @NotSerialized
    @ToOne("CATALOGID")
    private ArchiveCatalog catalog;

    /**
     * 文件名称
     */
    @ColumnDescription(type = "varchar(800)")
    private String title;

    /**
     * 原文号
     */
    @ColumnDescription(type = "varchar(250)")
    private String sendNumber;

    /**
     * 责任者
     */
    @ColumnDescription(type = "varchar(250)")
    private String author;

    /**
     * 文件日期
     */
    private Date docTime;

    /**
     * 保管期限
     */
    @ColumnDescription(type = "varchar(50)")
    private String timeLimit;

    /**
     * 页数
     */
    private Integer pagesCount;

    /**
     * 备注
     */
    @ColumnDescription(type = "varchar(4000)")
    private String remark;

    /**
     * 归档时间
     */
    private Date archiveTime;

    /**
     * 电子档案pdf文件的路径
     */
    @ColumnDescription(type = "varchar(1000)")
    private String archivePdf;

    /**
     * 电子档案pdf文件的内容
     */
    @NotSerialized
    @CommonFileColumn(pathColumn = "archivePdf", path = "{yyyyMM}/{yyyyMMdd}/archive/{archiveId}", clear = true)
    private InputStream archivePdfContent;

    public Long getArchiveId()
    {
        return archiveId;
    }

    /**
     * The hash depends on this id, so changing it while the object sits in a HashSet or HashMap
     * key makes it unfindable there.
     */
    public void setArchiveId(Long archiveId)
    {
        this.archiveId = archiveId;
    }

    public Long getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(Long documentId)
    {
        this.documentId = documentId;
    }

    public OfficeDocument getDocument()
    {
        return document;
    }

    public void setDocument(OfficeDocument document)
    {
        this.document = document;
    }

    /**
     * 公文id在url中的编码形式，用于下载正文和附件
     */
    @NotSerialized
    public String getEncodedDocumentId()
    {
        // The value is computed on each call from documentId rather than stored. The getter itself
        // is marked @NotSerialized.
        return OfficeDocument.encodeId(documentId);
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public OdFlowInstance getInstance()
    {
        return instance;
    }

    public void setInstance(OdFlowInstance instance)
    {
        this.instance = instance;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getCatalogId()
    {
        return catalogId;
    }

    public void setCatalogId(Integer catalogId)
    {
        this.catalogId = catalogId;
    }

    public ArchiveCatalog getCatalog()
    {
        return catalog;
    }

    public void setCatalog(ArchiveCatalog catalog)
    {
        this.catalog = catalog;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSendNumber()
    {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber)
    {
        this.sendNumber = sendNumber;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public Date getDocTime()
    {
        return docTime;
    }

    public void setDocTime(Date docTime)
    {
        this.docTime = docTime;
    }

    public String getTimeLimit()
    {
        return timeLimit;
    }

    public void setTimeLimit(String timeLimit)
    {
        this.timeLimit = timeLimit;
    }

    public Integer getPagesCount()
    {
        return pagesCount;
    }

    public void setPagesCount(Integer pagesCount)
    {
        this.pagesCount = pagesCount;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public Date getArchiveTime()
    {
        return archiveTime;
    }

    public void setArchiveTime(Date archiveTime)
    {
        this.archiveTime = archiveTime;
    }

    /**
     * This path column is named by pathColumn on archivePdfContent's annotation.
     */
    public String getArchivePdf()
    {
        return archivePdf;
    }

    public void setArchivePdf(String archivePdf)
    {
        this.archivePdf = archivePdf;
    }

    /**
     * An InputStream can be read only once, so read it once per loaded entity.
     */
    public InputStream getArchivePdfContent()
    {
        return archivePdfContent;
    }

    public void setArchivePdfContent(InputStream archivePdfContent)
    {
        this.archivePdfContent = archivePdfContent;
    }

    @Override
    public boolean equals(Object o)
    {
        // Ids are compared with Objects.equals. Two unsaved archives whose ids are both null
        // therefore count as equal.
        return this == o || o instanceof Archive && Objects.equals(archiveId, ((Archive) o).archiveId);
    }

    @Override
    public int hashCode()
    {
        // A null id hashes to 0, which stays consistent with equals treating null ids as equal.
        return Objects.hashCode(archiveId);
    }
}
