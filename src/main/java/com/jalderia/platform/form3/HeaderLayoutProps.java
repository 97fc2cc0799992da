/*
 * Header properties: a view-category flag that starts true, a placeholder, a layout style that
 * defaults to "tag", and a description. Under bean naming, the isIsViewCpn and setIsViewCpn pair
 * exposes the flag as a property named isViewCpn.
 */
package com.jalderia.platform.form3;

public class HeaderLayoutProps extends ItemProps
{
    /**
     * 作为分割标题还是视图分类标题
     */
    private boolean isViewCpn = true;

    /**
     * 占位符
     */
    private String placeholder;

    /**
     * 显示样式 card分组成一个字段 , tag独立分组
     */
    private String layoutStyle = "tag";

    private String description;

    public boolean isIsViewCpn()
    {
        return isViewCpn;
    }

    public void setIsViewCpn(boolean isViewCpn)
    {
        this.isViewCpn = isViewCpn;
    }

    public String getPlaceholder()
    {
        return placeholder;
    }

    public void setPlaceholder(String placeholder)
    {
        this.placeholder = placeholder;
    }

    public String getLayoutStyle()
    {
        return layoutStyle;
    }

    public void setLayoutStyle(String layoutStyle)
    {
        this.layoutStyle = layoutStyle;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
