/*
 * Props for column layouts: a column count, a label alignment used by table-style layout, and a
 * layout style of its own.
 */
package com.jalderia.platform.form3;

public class SpanLayoutProps extends LayoutProps {
    /**
     * 列数
     */
    private int columns;

    /**
     * 表格布局使用的表格内标签位置
     */
    private String tableLayoutAlign;

    /**
     * 布局样式，分栏布局默认为plain
     */
    private String layoutStyle;

    /**
     * The inherited constructor first sets the parent's style to "tag"; this constructor then sets
     * this class's own field to "plain", which the overridden accessors below read. Columns starts
     * at 0.
     */
    public SpanLayoutProps() {
        this.layoutStyle = "plain";
        this.tableLayoutAlign = "left";
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public String getTableLayoutAlign() {
        return tableLayoutAlign;
    }

    public void setTableLayoutAlign(String tableLayoutAlign) {
        this.tableLayoutAlign = tableLayoutAlign;
    }

    /**
     * Reads this class's field, so the default result is "plain" rather than the parent's "tag".
     */
    @Override
    public String getLayoutStyle() {
        return layoutStyle;
    }

    @Override
    public void setLayoutStyle(String layoutStyle) {
        this.layoutStyle = layoutStyle;
    }
}
