/*
 * One file entry for the multi-file sealing call: the uploaded file id, the seal to apply, an
 * optional document name and the positions.
 */
package com.jalderia.thirdparty.digitalgd.seal;

public class SealUploadFile
{
    private String uploadFileId;

    private String sealId;

    private String docName;

    private Position[] position;

    public SealUploadFile()
    {
    }

    public SealUploadFile(String uploadFileId, String sealId, String docName, Position... position)
    {
        this.uploadFileId = uploadFileId;
        this.sealId = sealId;
        this.docName = docName;
        this.position = position;
    }

    /**
     * Leaves docName null; passing a third String selects the other constructor instead. The
     * position array is stored as passed.
     */
    public SealUploadFile(String uploadFileId, String sealId, Position... position)
    {
        this.uploadFileId = uploadFileId;
        this.sealId = sealId;
        this.position = position;
    }

    public String getUploadFileId()
    {
        return uploadFileId;
    }

    public void setUploadFileId(String uploadFileId)
    {
        this.uploadFileId = uploadFileId;
    }

    public String getSealId()
    {
        return sealId;
    }

    public void setSealId(String sealId)
    {
        this.sealId = sealId;
    }

    public String getDocName()
    {
        return docName;
    }

    public void setDocName(String docName)
    {
        this.docName = docName;
    }

    public Position[] getPosition()
    {
        return position;
    }

    public void setPosition(Position... position)
    {
        this.position = position;
    }
}
