/*
 * Describes a selectable tree page that holds a listener for node selection, an optional drop
 * handler and the node icon, all stored as given.
 */
package com.jalderia.platform.commons.crud;

/**
 * 供选择的树，点击节点时通知回调对象
 */
public class SelectableTreeView extends AbstractPageView<SelectableTreeView> implements SelectableView
{
    private Object onViewSelect;

    private Object viewDrop;

    private String icon;

    public SelectableTreeView()
    {
        setPage("selecttree");
    }

    public Object getOnViewSelect()
    {
        return onViewSelect;
    }

    public void setOnViewSelect(Object listener)
    {
        this.onViewSelect = listener;
    }

    public Object getViewDrop()
    {
        return viewDrop;
    }

    public void enableViewDrop(Object handler)
    {
        // Stores the handler that enableViewDrop turns on for the view. Null leaves it unset.
        this.viewDrop = handler;
    }

    /**
     * 节点的图标
     */
    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }
}
