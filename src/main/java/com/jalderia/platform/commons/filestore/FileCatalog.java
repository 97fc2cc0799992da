/*
 * Plain bean describing one catalog in a file store: its id, its name and its parent's id, which
 * together form a catalog tree.
 */
package com.jalderia.platform.commons.filestore;

/**
 * 文件存储器中的一个目录
 */
public class FileCatalog
{
    /**
     * 目录ID
     */
    private String catalogId;

    /**
     * 目录名称
     */
    private String catalogName;

    /**
     * 上级目录ID，顶级目录为null
     */
    private String parentCatalogId;

    /**
     * All fields start null, so a new catalog counts as top-level until a parent is set.
     */
    public FileCatalog()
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

    public String getCatalogName()
    {
        return catalogName;
    }

    public void setCatalogName(String catalogName)
    {
        this.catalogName = catalogName;
    }

    public String getParentCatalogId()
    {
        return parentCatalogId;
    }

    public void setParentCatalogId(String parentCatalogId)
    {
        this.parentCatalogId = parentCatalogId;
    }
}
