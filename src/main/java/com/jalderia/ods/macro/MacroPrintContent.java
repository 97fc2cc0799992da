/*
 * Entity for the printed content of a macro instance under one print template, stored in
 * ODMACROPRINTCONTENT and keyed by the instance and template ids. The content stream is kept as a
 * file whose location is recorded in path. That location is built from date folders and the two
 * ids. baks holds the related MacroPrintContentBak rows. equals and hashCode use only the two key
 * fields, so two objects for the same instance and template are equal whatever their content.
 */
package com.jalderia.ods.macro;

import java.io.InputStream;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.OneToMany;
import net.cyan.thunwind.storage.CommonFileColumn;

/**
 * 转为宏观事务的办件印制的打印内容
 */
@Entity(

        table = "ODMACROPRINTCONTENT",

        keys = {"instanceId", "templateId"}

)
public class MacroPrintContent
{
    @ColumnDescription(type = "number(12)")
    private Long instanceId;

    @ColumnDescription(type = "number(7)")
    private Integer templateId;

    // Files go into month and day folders under od/macro_print and are named from both ids, e.g.
    // instance 5 with template 7 gives 5_7.
    @CommonFileColumn(pathColumn = "path", target = "od", path = "{yyyyMM}/{yyyyMMdd}/od/macro_print/{instanceId}_{templateId}")
    private InputStream content;

    // Receives the file location that the stored content is written under.
    @ColumnDescription(type = "varchar(250)")
    private String path;

    @ColumnDescription(type = "varchar(50)")
    private String format;

    @OneToMany
    @NotSerialized
    private List<MacroPrintContentBak> baks;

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

    public InputStream getContent()
    {
        return content;
    }

    public void setContent(InputStream content)
    {
        this.content = content;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public List<MacroPrintContentBak> getBaks()
    {
        return baks;
    }

    public void setBaks(List<MacroPrintContentBak> baks)
    {
        this.baks = baks;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(!(o instanceof MacroPrintContent))
            return false;

        MacroPrintContent that = (MacroPrintContent) o;

        // Both key fields must be non-null; a null instanceId or templateId throws
        // NullPointerException here and in hashCode.
        if(!instanceId.equals(that.instanceId))
            return false;
        return templateId.equals(that.templateId);
    }

    @Override
    public int hashCode()
    {
        int result = instanceId.hashCode();
        // Combines the same two fields that equals compares, so equal objects share a hash.
        result = 31 * result + templateId.hashCode();
        return result;
    }
}
