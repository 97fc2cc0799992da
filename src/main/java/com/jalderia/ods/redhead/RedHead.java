/*
 * A red-head template entity in table ODREDHEAD. It has a name, owning department, sort order and
 * a file. The file body is mapped through CommonFileColumn to a storage path under
 * "redhead/{redHeadId}", and the stored path is kept in filePath. The clear flag is set on that
 * mapping, and the stream is never serialized. Identity rests on redHeadId alone.
 */
package com.jalderia.ods.redhead;

import java.io.InputStream;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.storage.CommonFileColumn;

/**
 * 红头文模板，套红时把正文放入红头文件中
 */
@Entity(table = "ODREDHEAD", keys = "redHeadId")
public class RedHead
{
    /**
     * The key is generated with length 9.
     */
    @Generatable(length = 9)
    private Integer redHeadId;

    /**
     * 红头名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String redHeadName;

    /**
     * 所属部门
     */
    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    /**
     * 排序
     */
    private Integer orderId;

    /**
     * 红头文件的路径
     */
    @ColumnDescription(type = "varchar(1000)")
    private String filePath;

    /**
     * 红头文件的内容
     */
    @NotSerialized
    @CommonFileColumn(pathColumn = "filePath", path = "redhead/{redHeadId}", clear = true)
    private InputStream content;

    public Integer getRedHeadId()
    {
        return redHeadId;
    }

    public void setRedHeadId(Integer redHeadId)
    {
        this.redHeadId = redHeadId;
    }

    public String getRedHeadName()
    {
        return redHeadName;
    }

    public void setRedHeadName(String redHeadName)
    {
        this.redHeadName = redHeadName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    /**
     * This is a stream on the stored template file, not held in a table column; it is not included
     * when the object is serialized.
     */
    public InputStream getContent()
    {
        return content;
    }

    public void setContent(InputStream content)
    {
        this.content = content;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality uses only the id, so two unsaved heads, both with null ids, are equal.
        return this == o || o instanceof RedHead && Objects.equals(redHeadId, ((RedHead) o).redHeadId);
    }

    @Override
    public int hashCode()
    {
        // The hash follows equals and is 0 when the id is null.
        return Objects.hashCode(redHeadId);
    }
}
