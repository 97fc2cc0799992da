/*
 * Describes one attachment passed through the interface as a display name plus a download url.
 */
package com.jalderia.in;

/**
 * 接口中传递的附件信息：附件名称和下载地址
 */
public class AttachmentInfo
{
    /**
     * 附件名称
     */
    private String attachmentName;

    /**
     * 附件的下载地址，相对于接口服务器
     */
    private String url;

    public AttachmentInfo()
    {
    }

    public String getAttachmentName()
    {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName)
    {
        this.attachmentName = attachmentName;
    }

    /**
     * The url is relative, so a client must resolve it against the interface server's address
     * before downloading.
     */
    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
