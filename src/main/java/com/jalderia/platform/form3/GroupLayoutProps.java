/*
 * Layout properties that add two display flags, for the group name and card style, both false
 * until set.
 */
package com.jalderia.platform.form3;

public class GroupLayoutProps extends LayoutProps
{
    private boolean showGroupName;
    private boolean showCardStyle;

    public boolean isShowGroupName()
    {
        return showGroupName;
    }

    public void setShowGroupName(boolean showGroupName)
    {
        this.showGroupName = showGroupName;
    }

    public boolean isShowCardStyle()
    {
        return showCardStyle;
    }

    public void setShowCardStyle(boolean showCardStyle)
    {
        this.showCardStyle = showCardStyle;
    }
}
