/*
 * Persistent seal record in table ODSEAL, keyed by a generated 12-length sealId, holding the
 * archive fields the seal image is built from plus the stored PDF. The PDF appears twice: sealPdf
 * is a varchar column for a path, and sealPdfContent is the stream that the CommonFileColumn
 * annotation ties to that column. Its storage path pattern is built from date parts and sealId.
 * Equality and hashing depend on sealId alone.
 */
package com.jalderia.ods.archive.manage.entity;

import com.jalderia.ods.archive.manage.enums.SealTerm;

import java.io.InputStream;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.storage.CommonFileColumn;

@Entity(
        table = "ODSEAL",
        keys = "sealId"
)
public class Seal
{
    /**
     * 印章ID
     */
    @Generatable(length = 12)
    private Long sealId;

    /**
     * 印章名称
     */
    @Require
    private String sealName;

    /**
     * 全宗号
     */
    @Require
    private String sealNum;

    /**
     * 类别
     */
    @Require
    private String sealType;

    /**
     * 年度
     */
    @Require
    private Integer sealYear;

    /**
     * 期限
     */
    @Require
    private SealTerm sealTerm;

    /**
     * 件号
     */
    private String partNum;


    /**
     * 印章文件路径
     */
    @ColumnDescription(type = "varchar(1000)")
    private String sealPdf;

    /**
     * PDF格式文件内容
     */
    @NotSerialized
    @CommonFileColumn(
            pathColumn = "sealPdf",
            path = "{yyyyMM}/{yyyyMMdd}/seal/{sealId}",
            clear = true)
    private InputStream sealPdfContent;

    public Long getSealId()
    {
        return sealId;
    }

    public void setSealId(Long sealId)
    {
        this.sealId = sealId;
    }

    public String getSealName()
    {
        return sealName;
    }

    public void setSealName(String sealName)
    {
        this.sealName = sealName;
    }

    public String getSealNum()
    {
        return sealNum;
    }

    public void setSealNum(String sealNum)
    {
        this.sealNum = sealNum;
    }

    public String getSealType()
    {
        return sealType;
    }

    public void setSealType(String sealType)
    {
        this.sealType = sealType;
    }

    public Integer getSealYear()
    {
        return sealYear;
    }

    public void setSealYear(Integer sealYear)
    {
        this.sealYear = sealYear;
    }

    public SealTerm getSealTerm()
    {
        return sealTerm;
    }

    public void setSealTerm(SealTerm sealTerm)
    {
        this.sealTerm = sealTerm;
    }

    public String getSealPdf()
    {
        return sealPdf;
    }

    public void setSealPdf(String sealPdf)
    {
        this.sealPdf = sealPdf;
    }

    /**
     * Holds the stream set by SealCrud.beforeSave. A stream is read forward, so every reader of
     * this one object shares its position.
     */
    public InputStream getSealPdfContent()
    {
        return sealPdfContent;
    }

    /**
     * SealCrud.beforeSave calls this with the freshly converted PDF before every save.
     */
    public void setSealPdfContent(InputStream sealPdfContent)
    {
        this.sealPdfContent = sealPdfContent;
    }

    public String getPartNum()
    {
        return partNum;
    }

    public void setPartNum(String partNum)
    {
        this.partNum = partNum;
    }

    /**
     * Compares sealId only. Two unsaved seals with null ids are therefore equal, and a record
     * equals any copy loaded with the same id, whatever its other fields.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        Seal seal = (Seal) o;
        return Objects.equals(sealId, seal.sealId);
    }

    /**
     * Matches equals by hashing the id alone; a null id always gives the same hash, 31.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(sealId);
    }


}
