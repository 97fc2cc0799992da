/*
 * Describes a selectable list page that holds a listener for item selection and an optional drop
 * handler, both stored untyped.
 */
package com.jalderia.platform.commons.crud;

/**
 * 供选择的列表，点击一项时通知回调对象
 */
public class SelectableListView extends AbstractPageView<SelectableListView> implements SelectableView
{
    private Object onViewSelect;

    private Object viewDrop;

    public SelectableListView()
    {
        setPage("selectlist");
    }

    public Object getOnViewSelect()
    {
        return onViewSelect;
    }

    public void setOnViewSelect(Object listener)
    {
        // Replaces any previous listener. Null clears it.
        this.onViewSelect = listener;
    }

    public Object getViewDrop()
    {
        return viewDrop;
    }

    public void enableViewDrop(Object handler)
    {
        this.viewDrop = handler;
    }
}
