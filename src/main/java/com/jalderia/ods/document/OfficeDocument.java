/*
 * Models one official document as a stored entity keyed by a generated documentId: title and
 * search title, document number, classification, urgency, signer and dates, source and creating
 * departments, main and copy receivers, body text and attachments. The stored links are the scalar
 * ids createDeptId, textId and attachmentId, plus the row's own key. The Dept, DocumentText and
 * Attachment objects are reached through them by the ToOne and OneToMany mappings and are marked
 * NotSerialized. attributes and receiverList are kept as JSON in text columns. Static encodeId and
 * decodeId turn keys into url text and back through IDEncoder, and getEncodedId applies encodeId
 * to this document's key.
 */
package com.jalderia.ods.document;

import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.commons.IDEncoder;
import com.jalderia.platform.organ.Dept;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Json;
import net.cyan.thunwind.annotation.OneToMany;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 公文：标题、文号、密级、紧急程度、正文和附件
 */
@Entity(table = "ODDOCUMENT", keys = "documentId")
public class OfficeDocument
{
    /**
     * Key named in the Entity annotation and marked Generatable; texts are joined on its
     * DOCUMENTID column and getEncodedId encodes it.
     */
    @Generatable
    private Long documentId;

    /**
     * Shown title; titleText holds its plain search form, and nothing in this class keeps the two
     * in step, so whoever sets one must set the other.
     */
    private String title;

    /**
     * 去掉格式的标题，用于检索
     */
    private String titleText;

    /**
     * 文号
     */
    private String sendNumber;

    /**
     * 密级
     */
    private String secret;

    /**
     * 紧急程度
     */
    private String priority;

    /**
     * 主题词
     */
    private String subject;

    /**
     * 份数
     */
    private Integer sendCount;

    /**
     * 签发人
     */
    private String signer;

    private Date signTime;

    /**
     * 定稿时间
     */
    private Date finalTime;

    /**
     * 来文单位名称
     */
    private String sourceDept;

    /**
     * Code of the source unit, kept beside the name in sourceDept with no link between the two in
     * this class.
     */
    private String sourceDeptCode;

    /**
     * Stored id of the creating department; createDept is loaded from this column.
     */
    private Integer createDeptId;

    /**
     * Loaded through CREATEDEPTID; setCreateDept does not touch createDeptId, so only the id
     * changes what is stored.
     */
    @ToOne("CREATEDEPTID")
    @NotSerialized
    private Dept createDept;

    private String businessTag;

    /**
     * 主送单位
     */
    private String mainReceivers;

    /**
     * 抄送单位
     */
    private String copyReceivers;

    /**
     * Id of the current body text, the column the text object below is loaded through.
     */
    private Long textId;

    @ToOne("TEXTID")
    @NotSerialized
    private DocumentText text;

    /**
     * Every DocumentText whose DOCUMENTID column equals this document's key, so a document can
     * hold several texts while textId names one.
     */
    @OneToMany("DOCUMENTID")
    @NotSerialized
    private List<DocumentText> texts;

    /**
     * Group id shared by the attachments of the document; null means none, which isAttachment
     * relies on.
     */
    private Long attachmentId;

    /**
     * Attachments whose ATTACHMENTID equals attachmentId, held in a SortedSet so they come back in
     * Attachment's own ordering.
     */
    @OneToMany("ATTACHMENTID")
    @NotSerialized
    private SortedSet<Attachment> attachments;

    private Long receiptId;

    /**
     * 公文的扩展属性
     */
    @Json
    @ColumnDescription(type = "text")
    private Map<String, String> attributes;

    /**
     * 发送的接收单位列表
     */
    @Json
    @ColumnDescription(type = "text")
    private DocumentReceiverList receiverList;

    private Date createTime;

    private Date lastTime;

    public Long getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(Long documentId)
    {
        this.documentId = documentId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitleText()
    {
        return titleText;
    }

    public void setTitleText(String titleText)
    {
        this.titleText = titleText;
    }

    public String getSendNumber()
    {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber)
    {
        this.sendNumber = sendNumber;
    }

    public String getSecret()
    {
        return secret;
    }

    public void setSecret(String secret)
    {
        this.secret = secret;
    }

    public String getPriority()
    {
        return priority;
    }

    public void setPriority(String priority)
    {
        this.priority = priority;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public Integer getSendCount()
    {
        return sendCount;
    }

    public void setSendCount(Integer sendCount)
    {
        this.sendCount = sendCount;
    }

    public String getSigner()
    {
        return signer;
    }

    public void setSigner(String signer)
    {
        this.signer = signer;
    }

    public Date getSignTime()
    {
        return signTime;
    }

    public void setSignTime(Date signTime)
    {
        this.signTime = signTime;
    }

    public Date getFinalTime()
    {
        return finalTime;
    }

    public void setFinalTime(Date finalTime)
    {
        this.finalTime = finalTime;
    }

    public String getSourceDept()
    {
        return sourceDept;
    }

    public void setSourceDept(String sourceDept)
    {
        this.sourceDept = sourceDept;
    }

    public String getSourceDeptCode()
    {
        return sourceDeptCode;
    }

    public void setSourceDeptCode(String sourceDeptCode)
    {
        this.sourceDeptCode = sourceDeptCode;
    }

    public Integer getCreateDeptId()
    {
        return createDeptId;
    }

    public void setCreateDeptId(Integer createDeptId)
    {
        this.createDeptId = createDeptId;
    }

    public Dept getCreateDept()
    {
        return createDept;
    }

    public void setCreateDept(Dept createDept)
    {
        this.createDept = createDept;
    }

    public String getBusinessTag()
    {
        return businessTag;
    }

    public void setBusinessTag(String businessTag)
    {
        this.businessTag = businessTag;
    }

    public String getMainReceivers()
    {
        return mainReceivers;
    }

    public void setMainReceivers(String mainReceivers)
    {
        this.mainReceivers = mainReceivers;
    }

    public String getCopyReceivers()
    {
        return copyReceivers;
    }

    public void setCopyReceivers(String copyReceivers)
    {
        this.copyReceivers = copyReceivers;
    }

    public Long getTextId()
    {
        return textId;
    }

    public void setTextId(Long textId)
    {
        this.textId = textId;
    }

    public DocumentText getText()
    {
        return text;
    }

    public void setText(DocumentText text)
    {
        this.text = text;
    }

    public List<DocumentText> getTexts()
    {
        return texts;
    }

    public void setTexts(List<DocumentText> texts)
    {
        this.texts = texts;
    }

    public Long getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    public SortedSet<Attachment> getAttachments()
    {
        return attachments;
    }

    public void setAttachments(SortedSet<Attachment> attachments)
    {
        this.attachments = attachments;
    }

    /**
     * Whether the document has attachments, by its attachment group (lists show their 附件 icon by it, without
     * reading them).
     */
    @NotSerialized
    public boolean isAttachment()
    {
        // Looks only at the group id, so it answers without loading attachments and stays true
        // even when the group has no rows.
        return attachmentId != null;
    }

    public Long getReceiptId()
    {
        return receiptId;
    }

    public void setReceiptId(Long receiptId)
    {
        this.receiptId = receiptId;
    }

    public Map<String, String> getAttributes()
    {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes)
    {
        this.attributes = attributes;
    }

    public DocumentReceiverList getReceiverList()
    {
        return receiverList;
    }

    public void setReceiverList(DocumentReceiverList receiverList)
    {
        this.receiverList = receiverList;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }

    public Date getLastTime()
    {
        return lastTime;
    }

    public void setLastTime(Date lastTime)
    {
        this.lastTime = lastTime;
    }

    /**
     * The key of the document in the form used in urls.
     */
    @NotSerialized
    public String getEncodedId()
    {
        // Before a key is generated documentId is null, and that null is handed to IDEncoder
        // unchanged.
        return encodeId(documentId);
    }

    /**
     * Encodes a document or attachment id for urls, as attachments do ({@link IDEncoder}).
     */
    public static String encodeId(Long id)
    {
        return IDEncoder.encode(id);
    }

    /**
     * Decodes an id encoded by {@link #encodeId(Long)}; null when the text is no encoded id.
     */
    public static Long decodeId(String encodedId)
    {
        // Null or empty text returns null before the decoder is called.
        if (encodedId == null || encodedId.length() == 0)
            return null;

        // A malformed value that IDEncoder rejects with IllegalArgumentException becomes null, so
        // callers test the result instead of catching; any other exception still propagates.
        try
        {
            return IDEncoder.decode(encodedId);
        }
        catch (IllegalArgumentException ex)
        {
            return null;
        }
    }

    /**
     * The first main receivers, shortened for lists.
     */
    @NotSerialized
    public String getShortMainReceivers()
    {
        // Null and texts of at most 50 chars come back as they are; longer ones keep their first
        // 50 chars and gain "...", so an 80-char text becomes 53 chars.
        if (mainReceivers == null || mainReceivers.length() <= 50)
            return mainReceivers;

        return mainReceivers.substring(0, 50) + "...";
    }
}
