/*
 * Configuration entity for a receive category owned by a department, arranged in a tree through
 * parentReceiveTypeId, with children loaded by the persistence layer in orderId order.
 * getAllReceiveTypeIds flattens a category and its descendants into one id list, and
 * containsSourceDept tests a sender name against the category's configured list. Equality and
 * hashing use receiveTypeId only, and toString gives the name for display.
 */
package com.jalderia.ods.receivetype;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.OneToMany;
import net.cyan.thunwind.annotation.OrderBy;

/**
 * 收文类别，按部门设置，可以有下级类别。来文单位在类别的来文单位中时收文归入此类别，
 * 并按类别的编号格式取收文编号
 */
@Entity(table = "ODRECEIVETYPE", keys = "receiveTypeId")
public class ReceiveType
{
    /**
     * Generated on insert with length 9, matching the number(9) columns that refer to it, namely
     * parentReceiveTypeId and ReceiveSerialLog.receiveTypeId.
     */
    @Generatable(length = 9)
    private Integer receiveTypeId;

    /**
     * 类别名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String receiveTypeName;

    /**
     * 所属部门
     */
    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    /**
     * 上级类别，顶层类别为0
     */
    @ColumnDescription(type = "number(9)")
    private Integer parentReceiveTypeId;

    /**
     * 类别的用途，0为收文登记编号
     */
    private Integer type;

    /**
     * 编号流水号的名称，同名的类别共用一个流水号
     */
    @ColumnDescription(type = "varchar(100)")
    private String serialName;

    /**
     * 编号格式，{year}为年度，{serial}为流水号，如"收[{year}]{serial}号"
     */
    @ColumnDescription(type = "varchar(250)")
    private String serialFormat;

    /**
     * 流水号的最小位数，不足时前面补0
     */
    private Integer serialLength;

    /**
     * 来文单位名称，逗号或换行分隔
     */
    @ColumnDescription(type = "varchar(4000)")
    private String sourceDepts;

    /**
     * 排序
     */
    private Integer orderId;

    /**
     * 下级类别
     */
    @NotSerialized
    @OneToMany("PARENTRECEIVETYPEID")
    @OrderBy(column = "orderId")
    private List<ReceiveType> children;

    public Integer getReceiveTypeId()
    {
        return receiveTypeId;
    }

    public void setReceiveTypeId(Integer receiveTypeId)
    {
        this.receiveTypeId = receiveTypeId;
    }

    public String getReceiveTypeName()
    {
        return receiveTypeName;
    }

    public void setReceiveTypeName(String receiveTypeName)
    {
        this.receiveTypeName = receiveTypeName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getParentReceiveTypeId()
    {
        return parentReceiveTypeId;
    }

    public void setParentReceiveTypeId(Integer parentReceiveTypeId)
    {
        this.parentReceiveTypeId = parentReceiveTypeId;
    }

    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public String getSerialName()
    {
        return serialName;
    }

    public void setSerialName(String serialName)
    {
        this.serialName = serialName;
    }

    public String getSerialFormat()
    {
        return serialFormat;
    }

    public void setSerialFormat(String serialFormat)
    {
        this.serialFormat = serialFormat;
    }

    public Integer getSerialLength()
    {
        return serialLength;
    }

    public void setSerialLength(Integer serialLength)
    {
        this.serialLength = serialLength;
    }

    public String getSourceDepts()
    {
        return sourceDepts;
    }

    public void setSourceDepts(String sourceDepts)
    {
        this.sourceDepts = sourceDepts;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public List<ReceiveType> getChildren()
    {
        return children;
    }

    public void setChildren(List<ReceiveType> children)
    {
        this.children = children;
    }

    /**
     * 此类别及其所有下级类别的id
     */
    @NotSerialized
    public List<Integer> getAllReceiveTypeIds()
    {
        // Walks the tree depth-first, each parent before its children in their loaded order; e.g.
        // type 1 with children 2 and 3, where 2 has child 4, gives [1, 2, 4, 3].
        List<Integer> ids = new ArrayList<Integer>();
        addReceiveTypeIds(this, ids);

        return ids;
    }

    private static void addReceiveTypeIds(ReceiveType receiveType, List<Integer> ids)
    {
        // A null id stops that branch, children included, so an unsaved category yields an empty
        // list; an id already seen also stops the branch, which ends the walk if the tree loops
        // back on itself.
        if (receiveType.getReceiveTypeId() == null || ids.contains(receiveType.getReceiveTypeId()))
            return;

        ids.add(receiveType.getReceiveTypeId());
        // Children may be null when not loaded; then only this category's own id is added.
        if (receiveType.getChildren() != null)
        {
            for (ReceiveType child : receiveType.getChildren())
                addReceiveTypeIds(child, ids);
        }
    }

    /**
     * 来文单位是否属于此类别
     */
    public boolean containsSourceDept(String sourceDept)
    {
        // A null on either side is a non-match rather than an error.
        if (sourceDept == null || sourceDepts == null)
            return false;

        // Splits on runs of ASCII or full-width commas and semicolons, carriage returns and
        // newlines, so "A，B\nC" yields A, B and C.
        for (String name : sourceDepts.split("[,，;；\\r\\n]+"))
        {
            // Both sides are trimmed and then compared exactly, case included, so " B " matches
            // "B" but "b" does not.
            if (name.trim().equals(sourceDept.trim()))
                return true;
        }

        return false;
    }

    @Override
    public boolean equals(Object o)
    {
        // Only receiveTypeId counts, so two unsaved categories with null ids compare equal.
        return this == o || o instanceof ReceiveType
                && Objects.equals(receiveTypeId, ((ReceiveType) o).receiveTypeId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(receiveTypeId);
    }

    @Override
    public String toString()
    {
        // Returns the name, or null when it is unset.
        return receiveTypeName;
    }
}
