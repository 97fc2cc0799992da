/*
 * A group layout item, preset with its names, an Array value type, an icon and group properties.
 */
package com.jalderia.platform.form3;

public class GroupLayout extends Layout<GroupLayoutProps>
{
    public GroupLayout()
    {
        cnName = "分组布局";
        name = "GroupLayout";
        valueType = "Array";
        icon = "el-icon-files";
        props = new GroupLayoutProps();
    }
}
