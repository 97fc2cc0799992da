/*
 * Persistent backup, in ODMACROPRINTCONTENTBAK, of print content taken before that content is
 * overwritten. Each row ties the content to a macro instance, a print template and a document flow
 * instance. It keeps the bytes as a blob stream together with their format and the backup time.
 */
package com.jalderia.ods.macro;

import java.io.InputStream;
import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 打印内容被覆盖前的备份
 */
@Entity(table = "ODMACROPRINTCONTENTBAK", keys = "bakId")
public class MacroPrintContentBak
{
    /**
     * Generated key, so several backups for the same instance and template can exist side by side.
     */
    @Generatable
    private Long bakId;

    private Long instanceId;

    private Integer templateId;

    private Long odInstanceId;

    /**
     * The blob column is exposed as an InputStream rather than a byte array.
     */
    @ColumnDescription(type = "blob")
    private InputStream content;

    private String format;

    private Date bakTime;

    public Long getBakId()
    {
        return bakId;
    }

    public void setBakId(Long bakId)
    {
        this.bakId = bakId;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Integer getTemplateId()
    {
        return templateId;
    }

    public void setTemplateId(Integer templateId)
    {
        this.templateId = templateId;
    }

    public Long getOdInstanceId()
    {
        return odInstanceId;
    }

    public void setOdInstanceId(Long odInstanceId)
    {
        this.odInstanceId = odInstanceId;
    }

    public InputStream getContent()
    {
        return content;
    }

    public void setContent(InputStream content)
    {
        this.content = content;
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public Date getBakTime()
    {
        return bakTime;
    }

    public void setBakTime(Date bakTime)
    {
        this.bakTime = bakTime;
    }
}
