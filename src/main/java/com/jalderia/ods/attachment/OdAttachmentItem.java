package com.jalderia.ods.attachment;

import com.jalderia.platform.commons.Tools;

/**
 * 公文流程的一项相关材料：提供者中的ID、名称和提供者的类型
 */
public class OdAttachmentItem
{
    private String attachmentId;

    private String attachmentName;

    /**
     * 提供这项材料的提供者
     */
    private String type;

    public String getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    public String getAttachmentName()
    {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName)
    {
        this.attachmentName = attachmentName;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public OdAttachmentItem()
    {
    }

    /**
     * Leaves type null. getTypeName then looks up the key "ods.attachment.type.null" and falls
     * back to null.
     */
    public OdAttachmentItem(String attachmentId, String attachmentName)
    {
        this.attachmentId = attachmentId;
        this.attachmentName = attachmentName;
    }

    /**
     * The shown name of this item's type, which the list's 类型 column reads.
     */
    public String getTypeName()
    {
        return getTypeName(type);
    }

    /**
     * The shown name of a provider type, from the messages; the type itself when there is none.
     */
    public static String getTypeName(String type)
    {
        // The message key is built from the type as it stands. A type with no message is shown as
        // its raw text.
        return Tools.getMessageWithDefault("ods.attachment.type." + type, type);
    }
}
