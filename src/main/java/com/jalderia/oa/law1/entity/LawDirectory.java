/*
 * Stores one directory of the law catalogue in OALAWDIRECTORY, keyed by directoryId. parentId
 * points to the enclosing directory, so the rows form a tree whose top level uses parent 0. Names
 * allow 250 characters and remarks 500. Deleting sets deleteTag to 1 and keeps the row, so a list
 * of live directories has to skip tagged rows. The accessors only copy values, and nothing here
 * checks that parentId names an existing directory.
 */
package com.jalderia.oa.law1.entity;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 法规目录，按上级目录组成树，根目录的id为0；删除只做标记
 */
@Entity(table = "OALAWDIRECTORY", keys = "directoryId")
public class LawDirectory
{
    private Integer directoryId;

    /**
     * 上级目录
     */
    private Integer parentId;

    /**
     * 目录名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String name;

    /**
     * 备注
     */
    @ColumnDescription(type = "varchar(500)")
    private String remark;

    /**
     * 删除标记，1为已删除
     */
    private Integer deleteTag;

    public Integer getDirectoryId()
    {
        return directoryId;
    }

    public void setDirectoryId(Integer directoryId)
    {
        this.directoryId = directoryId;
    }

    public Integer getParentId()
    {
        return parentId;
    }

    public void setParentId(Integer parentId)
    {
        this.parentId = parentId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public Integer getDeleteTag()
    {
        return deleteTag;
    }

    public void setDeleteTag(Integer deleteTag)
    {
        this.deleteTag = deleteTag;
    }
}
