/*
 * A department backup extended with title keywords and a flag for whether the scheduled job has
 * handled it. It is stored in its own table under the backId and settings it inherits.
 */
package com.jalderia.ods.bak;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 管辖市县公文备份，由定时任务为创建人管辖的每个部门各生成一个zip文件：部门公文备份的设置，加上关键词和是否已备份
 */
@Entity(table = "ODAREADEPTBAK", keys = "backId")
public class OdAreaDeptBak extends OdDeptBak
{
    /**
     * 关键词，发文标题包含任意一个关键词时才备份
     */
    private OdAreaDeptBakKeyword[] keywords;

    /**
     * 是否已经由定时任务备份
     */
    @ColumnDescription(defaultValue = "0")
    private Boolean synFlag;

    /**
     * May be null. The keyword filtering itself is not done here.
     */
    public OdAreaDeptBakKeyword[] getKeywords()
    {
        return keywords;
    }

    public void setKeywords(OdAreaDeptBakKeyword[] keywords)
    {
        this.keywords = keywords;
    }

    public Boolean getSynFlag()
    {
        return synFlag;
    }

    public void setSynFlag(Boolean synFlag)
    {
        this.synFlag = synFlag;
    }
}
