/*
 * Abstract base for tree-shaped type entities. It holds an id, a display name, the parent's id
 * that links each type into the tree, and a sort order.
 */
package com.jalderia.platform.commons.crud;

/**
 * 树形分类实体的基类：类型名称、上级类型和排序
 */
public abstract class TreeTypeEntity
{
    private Integer typeId;

    private String typeName;

    /**
     * Id of the parent type, which places this type in the tree.
     */
    private Integer parentTypeId;

    private Integer orderId;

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

    public Integer getParentTypeId()
    {
        return parentTypeId;
    }

    public void setParentTypeId(Integer parentTypeId)
    {
        this.parentTypeId = parentTypeId;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    /**
     * Renders the type by its name, so a type with no name renders as null.
     */
    @Override
    public String toString()
    {
        return typeName;
    }
}
