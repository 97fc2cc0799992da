/*
 * A table view shown on the complex page. It keeps a left-side object and the name of the field
 * that the left side's selection fills, and the two-argument constructor shows a checkbox on each
 * row.
 */
package com.jalderia.platform.commons.crud;

/**
 * 左右结构的表格视图：左边是另一个crud（如部门树），选中的值填到右边列表的一个查询字段
 */
public class ComplexTableView extends PageTableView
{
    private final Object left;

    private final String field;

    /**
     * @param left        左边的crud
     * @param field       左边选中后填入的字段
     * @param hasCheckbox 列表每行前是否有复选框
     */
    public ComplexTableView(Object left, String field, boolean hasCheckbox)
    {
        super(hasCheckbox);
        this.left = left;
        this.field = field;
        // Every instance uses the complex page.
        setPage("complex");
    }

    public ComplexTableView(Object left, String field)
    {
        this(left, field, true);
    }

    public Object getLeft()
    {
        return left;
    }

    public String getField()
    {
        return field;
    }
}
