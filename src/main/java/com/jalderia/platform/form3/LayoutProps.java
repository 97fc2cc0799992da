/*
 * Props shared by layouts: a layout style and the mutable list of child items that Layout reads
 * and appends to.
 */
package com.jalderia.platform.form3;

import java.util.ArrayList;
import java.util.List;

public class LayoutProps extends ItemProps {
    /**
     * 布局样式
     */
    private String layoutStyle;

    /**
     * 子组件
     */
    private List<FormItem<?>> items;

    public LayoutProps() {
        // The style defaults to "tag" and the child list starts empty, so getItems never returns
        // null unless setItems is passed null.
        this.layoutStyle = "tag";
        this.items = new ArrayList<>();
    }

    public String getLayoutStyle() {
        return layoutStyle;
    }

    public void setLayoutStyle(String layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public List<FormItem<?>> getItems() {
        return items;
    }

    public void setItems(List<FormItem<?>> items) {
        this.items = items;
    }

}
