/*
 * Extra document attribute keyed by its name, with a display title, a list of allowed values and
 * an order number; the class only carries data.
 */
package com.jalderia.ods.document;

import net.cyan.thunwind.annotation.Entity;

/**
 * 公文的扩展属性：名称和可选值
 */
@Entity(table = "ODDOCUMENTATTRIBUTE", keys = "attributeName")
public class DocumentAttribute
{
    /**
     * Primary key; two attributes cannot share a name.
     */
    private String attributeName;

    /**
     * Title kept apart from the key, so editing it leaves the key untouched.
     */
    private String attributeTitle;

    /**
     * 可选值，逗号分隔
     */
    private String enumValues;

    private Integer orderId;

    public String getAttributeName()
    {
        return attributeName;
    }

    public void setAttributeName(String attributeName)
    {
        this.attributeName = attributeName;
    }

    public String getAttributeTitle()
    {
        return attributeTitle;
    }

    public void setAttributeTitle(String attributeTitle)
    {
        this.attributeTitle = attributeTitle;
    }

    public String getEnumValues()
    {
        return enumValues;
    }

    public void setEnumValues(String enumValues)
    {
        this.enumValues = enumValues;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }
}
