/*
 * Column layout item; the constructor sets its descriptor, with value type Array, and attaches a
 * SpanLayoutProps that holds the child list.
 */
package com.jalderia.platform.form3;

public class SpanLayout extends Layout<SpanLayoutProps> {
    public SpanLayout() {
        this.cnName = "分栏布局";
        this.name = "SpanLayout";
        this.valueType = "Array";
        this.icon = "el-icon-c-scale-to-original";
        this.props = new SpanLayoutProps();
    }
}
