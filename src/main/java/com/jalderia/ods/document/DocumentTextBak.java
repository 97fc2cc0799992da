/*
 * A saved copy of a document body: its format, the stream, when it was saved and by which user. It
 * points through textId at the DocumentText it copies.
 */
package com.jalderia.ods.document;

import java.io.InputStream;
import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 正文的备份
 */
@Entity(table = "ODDOCUMENTTEXTBAK", keys = "bakId")
public class DocumentTextBak
{
    /**
     * Generated key, separate from textId, so one text can have many backups.
     */
    @Generatable
    private Long bakId;

    /**
     * Refers to DocumentText.textId; it is not declared as a related object here, so nothing is
     * loaded through it.
     */
    private Long textId;

    private String type;

    @ColumnDescription(type = "blob")
    private InputStream textBody;

    private Date saveTime;

    /**
     * Id of the user who saved the copy, held as a plain number without a loaded User.
     */
    private Integer userId;

    public Long getBakId()
    {
        return bakId;
    }

    public void setBakId(Long bakId)
    {
        this.bakId = bakId;
    }

    public Long getTextId()
    {
        return textId;
    }

    public void setTextId(Long textId)
    {
        this.textId = textId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public InputStream getTextBody()
    {
        return textBody;
    }

    public void setTextBody(InputStream textBody)
    {
        this.textBody = textBody;
    }

    public Date getSaveTime()
    {
        return saveTime;
    }

    public void setSaveTime(Date saveTime)
    {
        this.saveTime = saveTime;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }
}
