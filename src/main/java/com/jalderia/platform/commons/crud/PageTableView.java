/*
 * Describes a paged table page: ordered columns or column groups, text lines above the table,
 * per-row checkbox settings, a double-click handler, an inline edit flag and titles. Range
 * conditions put two inputs under one label. defaultInit picks buttons from the conditions already
 * added and from whether the crud is deletable.
 */
package com.jalderia.platform.commons.crud;

import java.util.ArrayList;
import java.util.List;

import net.cyan.crud.DeletableCrud;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.BaseColumn;
import net.cyan.crud.view.Column;
import net.cyan.crud.view.ColumnGroup;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CData;
import net.cyan.crud.view.components.CInput;

/**
 * 分页表格视图：上方是查询条件和按钮，下方是带复选框的分页列表
 */
public class PageTableView extends AbstractPageView<PageTableView>
{
    /**
     * Columns and column groups in the order they are added. The getter returns this same list.
     */
    private final List<Column> columns = new ArrayList<Column>();

    /**
     * Text lines shown above the list, in the order added.
     */
    private final List<String> tops = new ArrayList<String>();

    private boolean hasCheckbox;

    private String checkable;

    private String checkBoxName;

    private String onDblClick;

    private boolean editable;

    private String title;

    private String pageTitle;

    private String remark;

    public PageTableView()
    {
        // The no-argument form turns checkboxes on.
        this(true);
    }

    /**
     * @param hasCheckbox 每行前是否有复选框
     */
    public PageTableView(boolean hasCheckbox)
    {
        this.hasCheckbox = hasCheckbox;
        setPage("table");
    }

    public List<Column> getColumns()
    {
        return columns;
    }

    /**
     * 显示字段或表达式的列
     */
    public BaseColumn addColumn(String title, String field)
    {
        // The field name is wrapped in a FieldCell, so it is shown through the cell rather than as
        // raw text.
        return addColumn(new BaseColumn(title, new FieldCell<Object>(field)));
    }

    /**
     * 用单元格显示器或者控件显示的列
     */
    public BaseColumn addColumn(String title, Object cell)
    {
        return addColumn(new BaseColumn(title, cell));
    }

    public BaseColumn addColumn(BaseColumn column)
    {
        columns.add(column);
        return column;
    }

    public ColumnGroup addColumn(ColumnGroup group)
    {
        columns.add(group);
        return group;
    }

    /**
     * 每行的编辑按钮
     */
    public BaseColumn addEditColumn()
    {
        // Uses the edit button as the cell, 45 wide and centred. Each call adds another such
        // column.
        return addColumn("编辑", Buttons.edit()).setWidth("45").setAlign(Align.center);
    }

    /**
     * 范围条件，如开始时间到结束时间
     */
    public CData addComponent(String label, String field1, String field2)
    {
        CData component1 = new CInput(field1);
        // Both inputs sit under one label, and only the first is returned for further setup.
        addField(label, component1, new CInput(field2));
        return component1;
    }

    /**
     * 更多条件中的范围条件，默认收起
     */
    public CData addMoreComponent(String label, String field1, String field2)
    {
        CData component1 = new CInput(field1);
        // The same range pair is marked as a "more" condition through the returned field item.
        addField(label, component1, new CInput(field2)).setMore(true);
        return component1;
    }

    /**
     * 默认的按钮：有条件时加查询，crud可删除时加新增和删除，并加编辑列
     */
    public PageTableView defaultInit()
    {
        return defaultInit(true);
    }

    public PageTableView defaultInit(boolean editColumn)
    {
        // The query button depends on the fields present at this moment, so conditions should be
        // added before this call.
        if (!getFields().isEmpty())
            addButtonOnce(Buttons.query());

        // A null crud is treated like a deletable one, so add, delete and the edit column are
        // offered.
        if (getCrud() == null || getCrud() instanceof DeletableCrud)
        {
            addButtonOnce(Buttons.add());
            addButtonOnce(Buttons.delete());
            // Buttons go through addButtonOnce, but the edit column is added again on every call
            // with editColumn true.
            if (editColumn)
                addEditColumn();
        }

        return this;
    }

    /**
     * 新增和删除按钮
     */
    public PageTableView addDefaultButtons()
    {
        // Uses addButton, so each call appends the pair again.
        addButton(Buttons.add());
        addButton(Buttons.delete());
        return this;
    }

    /**
     * 列表中直接编辑，不弹出对话框
     */
    public PageTableView makeEditable()
    {
        // Turns inline editing on. Nothing here turns it back off.
        editable = true;
        return this;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public boolean isHasCheckbox()
    {
        return hasCheckbox;
    }

    public void setHasCheckbox(boolean hasCheckbox)
    {
        this.hasCheckbox = hasCheckbox;
    }

    /**
     * 决定每一行能否勾选的表达式
     */
    public String getCheckable()
    {
        // Expression deciding per row whether the checkbox can be ticked. Null sets no rule here.
        return checkable;
    }

    public void setCheckable(String checkable)
    {
        this.checkable = checkable;
    }

    public String getCheckBoxName()
    {
        return checkBoxName;
    }

    public void setCheckBoxName(String checkBoxName)
    {
        this.checkBoxName = checkBoxName;
    }

    public String getOnDblClick()
    {
        return onDblClick;
    }

    public void setOnDblClick(String onDblClick)
    {
        this.onDblClick = onDblClick;
    }

    /**
     * 列表上方的文字
     */
    public List<String> getTops()
    {
        return tops;
    }

    public void addTop(String top)
    {
        tops.add(top);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getPageTitle()
    {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle)
    {
        this.pageTitle = pageTitle;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }
}
