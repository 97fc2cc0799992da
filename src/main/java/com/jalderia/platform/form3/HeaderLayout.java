/*
 * A header item with no value type, preset with its names, icon and properties. Its own isViewCpn
 * flag starts true and is kept apart from the flag of the same name in its properties.
 */
package com.jalderia.platform.form3;

public class HeaderLayout extends FormItem<HeaderLayoutProps>
{
    protected boolean isViewCpn = true;

    public HeaderLayout()
    {
        cnName = "分类标题";
        name = "HeaderLayout";
        valueType = "None";
        icon = "el-icon-house";
        props = new HeaderLayoutProps();
    }

    public boolean getIsViewCpn()
    {
        return isViewCpn;
    }

    public void setIsViewCpn(boolean viewCpn)
    {
        isViewCpn = viewCpn;
    }
}
