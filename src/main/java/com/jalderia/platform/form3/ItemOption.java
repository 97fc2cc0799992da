/*
 * One option of a choice component: a value and the label shown for it.
 */
package com.jalderia.platform.form3;

/**
 * 选项组件的一个选项：值和显示的文字
 */
public class ItemOption
{
    private String value;

    private String label;

    /**
     * The no-argument constructor leaves both fields null; the two-argument one sets both at once.
     */
    public ItemOption()
    {
    }

    public ItemOption(String value, String label)
    {
        this.value = value;
        this.label = label;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }
}
