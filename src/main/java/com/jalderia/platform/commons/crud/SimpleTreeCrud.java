/*
 * Maintains a tree whose nodes have one text property. The field name and page title given to the
 * constructor drive node text through BeanUtils, the tree page's single condition and the dialog's
 * single required input.
 */
package com.jalderia.platform.commons.crud;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.BeanUtils;

/**
 * 简单的树维护：每个节点只编辑一个名称字段
 */
@Service
public abstract class SimpleTreeCrud<T> extends BaseTreeCrud<T, Integer>
{
    private final String field;

    private final String title;

    /**
     * @param field 节点名称的字段
     * @param title 节点名称在页面上的标题
     */
    public SimpleTreeCrud(String field, String title)
    {
        this.field = field;
        this.title = title;
    }

    public String getField()
    {
        return field;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public String toString(T node) throws Exception
    {
        // A null node or null value gives an empty string. Example: a name of "Root" gives "Root".
        Object value = node == null ? null : BeanUtils.getValue(node, field);
        return value == null ? "" : value.toString();
    }

    @Override
    public void setString(T node, String text) throws Exception
    {
        BeanUtils.setValue(node, field, text);
    }

    @Override
    protected Object createTreeView() throws Exception
    {
        PageTreeView view = new PageTreeView();
        // The name component is added before defaultInit, which chooses the query button from the
        // fields present at that moment.
        view.addComponent(title, field);
        view.defaultInit();
        return view;
    }

    @Override
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        // The name is required in the edit dialog.
        view.addComponent(title, field, true);
        view.addDefaultButtons();
        return view;
    }
}
