/*
 * Value of an upload field: one combined attachment id string plus the list of uploaded items,
 * starting as an empty string and an empty list.
 */
package com.jalderia.platform.form3;

import java.util.ArrayList;
import java.util.List;

public class FileUploadValue
{
    //所有文件组成的附件ID
    private String attachmentId = "";

    private List<FileUploadItem> attachments = new ArrayList<FileUploadItem>();

    public String getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    public List<FileUploadItem> getAttachments()
    {
        return attachments;
    }

    /**
     * The list reference is replaced as given; after setAttachments(null), addItem throws
     * NullPointerException.
     */
    public void setAttachments(List<FileUploadItem> attachments)
    {
        this.attachments = attachments;
    }

    public void addItem(FileUploadItem item)
    {
        attachments.add(item);
    }
}
