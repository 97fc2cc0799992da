/*
 * Persistent record of a generated bar code in table PFBARCODE, keyed by barCodeId. It pairs the
 * encoded content with the content it links to, and both text columns are indexed so a row can be
 * found by either.
 */
package com.jalderia.platform.barcode;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * 生成过的条形码：条码内容和它关联的内容
 *
 */
@Entity(table = "PFBARCODE", keys = "barCodeId")
public class BarCode
{
    @Generatable(length = 13)
    private Long barCodeId;

    /**
     * Each text column holds at most 250 characters, per its varchar(250) type.
     */
    @Index
    @ColumnDescription(type = "varchar(250)")
    private String content;

    @Index
    @ColumnDescription(type = "varchar(250)")
    private String linkContent;

    public Long getBarCodeId()
    {
        return barCodeId;
    }

    public void setBarCodeId(Long barCodeId)
    {
        this.barCodeId = barCodeId;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getLinkContent()
    {
        return linkContent;
    }

    public void setLinkContent(String linkContent)
    {
        this.linkContent = linkContent;
    }
}
