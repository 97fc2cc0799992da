/*
 * Base for the items of a form definition, each with an id, a component name, a Chinese name, a
 * value type, an icon, properties of type P and a value. Subclasses choose P, so each kind of item
 * carries its own properties class.
 */
package com.jalderia.platform.form3;

/**
 * 表单项：编号、组件名称、中文名称、值的类型、图标、属性和值
 */
public abstract class FormItem<P>
{
    /**
     * 表单中唯一的编号
     */
    protected String id;

    /**
     * 组件名称，如TextInput
     */
    protected String name;

    /**
     * 组件的中文名称
     */
    protected String cnName;

    /**
     * 值的类型，如String、Date、Object、None
     */
    protected String valueType;

    protected String icon;

    protected P props;

    /**
     * Held as Object, and its type is not checked against valueType here.
     */
    protected Object value;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getCnName()
    {
        return cnName;
    }

    public void setCnName(String cnName)
    {
        this.cnName = cnName;
    }

    public String getValueType()
    {
        return valueType;
    }

    public void setValueType(String valueType)
    {
        this.valueType = valueType;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public P getProps()
    {
        return props;
    }

    public void setProps(P props)
    {
        this.props = props;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    /**
     * Whether the item has the given id.
     */
    public boolean containsId(String id)
    {
        // Checks the argument, not the field, for null, so a null argument gives false and an item
        // whose own id is null never matches. For example, an item with id "a1" gives true for
        // "a1" and false for "A1" or null.
        return id != null && id.equals(this.id);
    }
}
