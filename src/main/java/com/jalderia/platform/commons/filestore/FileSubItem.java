/*
 * Plain bean naming one part of a file, such as its body or an attachment, by an id and a display
 * name.
 */
package com.jalderia.platform.commons.filestore;

/**
 * 文件的一个子项，如一份文件的正文、附件
 */
public class FileSubItem
{
    /**
     * 子项ID
     */
    private String subId;

    /**
     * 子项名称
     */
    private String name;

    public FileSubItem()
    {
    }

    public String getSubId()
    {
        return subId;
    }

    public void setSubId(String subId)
    {
        this.subId = subId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
