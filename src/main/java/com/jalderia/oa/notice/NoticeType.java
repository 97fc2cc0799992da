/*
 * Persistent notice type mapped to OANOTICETYPE and keyed by typeId. Notice.typeId stores this key
 * and NoticeDao.getNoticeType loads it. It links to a reminder category only by the integer
 * sortId.
 */
package com.jalderia.oa.notice;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 公告类型，属于一个提醒分类(sortId)
 */
@Entity(table = "OANOTICETYPE", keys = "typeId")
public class NoticeType
{
    /**
     * Key that Notice.typeId stores, declared generatable with length 9.
     */
    @Generatable(length = 9)
    private Integer typeId;

    /**
     * 类型名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String typeName;

    /**
     * 提醒分类id
     */
    private Integer sortId;

    public Integer getTypeId()
    {
        return typeId;
    }

    public void setTypeId(Integer typeId)
    {
        this.typeId = typeId;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public Integer getSortId()
    {
        return sortId;
    }

    public void setSortId(Integer sortId)
    {
        this.sortId = sortId;
    }
}
