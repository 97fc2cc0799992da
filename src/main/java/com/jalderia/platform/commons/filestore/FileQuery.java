/*
 * Carries a file listing request and its answer in one object. The caller sets the catalog, user
 * and department criteria, the store appends matches through addItem, and the caller reads them
 * back with getItems.
 */
package com.jalderia.platform.commons.filestore;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件清单的查询：查询条件由调用者设置，文件存储器把找到的文件加入结果
 */
public class FileQuery
{
    /**
     * 目录ID，为null表示顶级目录
     */
    private String catalogId;

    /**
     * 查询的用户ID
     */
    private Integer userId;

    /**
     * 查询的部门ID
     */
    private Integer deptId;

    /**
     * 查询结果
     */
    private final List<FileItem> items = new ArrayList<FileItem>();

    public FileQuery()
    {
    }

    public String getCatalogId()
    {
        return catalogId;
    }

    public void setCatalogId(String catalogId)
    {
        this.catalogId = catalogId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    /**
     * Returns the live list, so changes made through it alter the query's results.
     */
    public List<FileItem> getItems()
    {
        return items;
    }

    /**
     * Items keep the order they were added in, and duplicates are kept.
     */
    public void addItem(FileItem item)
    {
        items.add(item);
    }
}
