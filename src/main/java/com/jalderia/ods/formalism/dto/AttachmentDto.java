/*
 * Carries the details of one attachment (its id, number, encoded id, name and size) as a plain
 * data holder with no logic. The five-argument constructor fills every field at once, while the
 * no-argument constructor plus setters lets fields be filled one by one.
 */
package com.jalderia.ods.formalism.dto;

public class AttachmentDto{

    private Long attachmentId;

    private Integer attachmentNo;

    private String encodeId;

    private String attachmentName;

    private Long fileSize;

    public AttachmentDto() {
    }

    /**
     * Arguments are stored as given, without null or range checks, so a null fileSize stays null
     * rather than becoming zero.
     */
    public AttachmentDto(Long attachmentId, Integer attachmentNo, String encodeId, String attachmentName, Long fileSize) {
        this.attachmentId = attachmentId;
        this.attachmentNo = attachmentNo;
        this.encodeId = encodeId;
        this.attachmentName = attachmentName;
        this.fileSize = fileSize;
    }

    public Long getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public Integer getAttachmentNo() {
        return attachmentNo;
    }

    public void setAttachmentNo(Integer attachmentNo) {
        this.attachmentNo = attachmentNo;
    }

    public String getEncodeId() {
        return encodeId;
    }

    public void setEncodeId(String encodeId) {
        this.encodeId = encodeId;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }
}
