/*
 * Describes a tree page shown as a table, one row per node, with its own ordered list of plain
 * columns added by field or by cell, on top of the tree page settings.
 */
package com.jalderia.platform.commons.crud;

import java.util.ArrayList;
import java.util.List;

import net.cyan.crud.view.BaseColumn;
import net.cyan.crud.view.Column;
import net.cyan.crud.view.FieldCell;

/**
 * 以表格显示的树，每个节点一行，用于树的导出
 */
public class PageTreeTableView extends PageTreeView
{
    private final List<Column> columns = new ArrayList<Column>();

    public PageTreeTableView()
    {
        setPage("treetable");
    }

    public List<Column> getColumns()
    {
        return columns;
    }

    public BaseColumn addColumn(String title, String field)
    {
        // The field name is wrapped in a FieldCell and passed to the cell form.
        return addColumn(title, new FieldCell<Object>(field));
    }

    public BaseColumn addColumn(String title, Object cell)
    {
        // Only single columns are kept here. There is no column-group variant.
        BaseColumn column = new BaseColumn(title, cell);
        columns.add(column);
        return column;
    }
}
