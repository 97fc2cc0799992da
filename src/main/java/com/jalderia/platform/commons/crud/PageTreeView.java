/*
 * Describes a tree maintenance page with conditions and buttons above the tree. Root visibility
 * defaults to false.
 */
package com.jalderia.platform.commons.crud;

import net.cyan.crud.DeletableCrud;

/**
 * 树结构的维护页面：上方是查询条件和按钮，下方是树
 */
public class PageTreeView extends AbstractPageView<PageTreeView>
{
    private boolean rootVisible;

    public PageTreeView()
    {
        setPage("tree");
    }

    public boolean isRootVisible()
    {
        return rootVisible;
    }

    public void setRootVisible(boolean rootVisible)
    {
        this.rootVisible = rootVisible;
    }

    /**
     * 默认的按钮：有条件时加查询，crud可删除时加新增、复制和删除
     */
    public PageTreeView defaultInit()
    {
        // The query button needs the conditions to be added first.
        if (!getFields().isEmpty())
            addButtonOnce(Buttons.query());

        // A null crud counts as deletable. Unlike the table, a duplicate button is added and no
        // edit column.
        if (getCrud() == null || getCrud() instanceof DeletableCrud)
        {
            addButtonOnce(Buttons.add());
            addButtonOnce(Buttons.duplicate());
            addButtonOnce(Buttons.delete());
        }

        return this;
    }
}
