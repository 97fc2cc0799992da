/*
 * Base for container items whose props hold a list of child items. A layout learns its owning
 * Form3 through setForm3, which walks the children, gives each child without an id a fresh one
 * from the form, and recurses into nested layouts. addItem does the same for a single new child,
 * but only once form3 is set. Children added before that get their ids when setForm3 later runs.
 */
package com.jalderia.platform.form3;

import java.util.List;

import net.cyan.commons.util.StringUtils;

/**
 * 布局组件
 */
public abstract class Layout<P extends LayoutProps> extends FormItem<P> implements FormItemContainer {
    /**
     * 是否显示为查看组件（只读）
     */
    private boolean isViewCpn;

    /**
     * 布局类型
     */
    private String layoutType;

    protected Form3 form3;

    public Layout() {
        layoutType = "CompArray";
        isViewCpn = true;
    }

    public boolean isIsViewCpn() {
        return isViewCpn;
    }

    public void setViewCpn(boolean viewCpn) {
        isViewCpn = viewCpn;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * Must run after the children are in place; children added afterwards are handled by addItem.
     */
    void setForm3(Form3 form3) {
        this.form3 = form3;
        for (FormItem<?> item : getProps().getItems()) {
            if (StringUtils.isEmpty(item.getId()))
                item.setId(form3.createItemId());

            if (item instanceof Layout)
                ((Layout<?>) item).setForm3(form3);
        }
    }

    @Override
    public boolean containsId(String id)
    {
        // Only direct children are checked here, beyond whatever the inherited check covers.
        // id.equals is called on each child, so a null id throws once any child is reached.
        return super.containsId(id) || getProps().getItems().stream().anyMatch(item -> id.equals(item.getId()));
    }

    @Override
    public List<FormItem<?>> items() {
        return ((LayoutProps) props).getItems();
    }

    @Override
    public void addItem(FormItem<?> formItem) {
        if (StringUtils.isEmpty(formItem.getId()) && form3 != null)
            formItem.setId(form3.createItemId());

        ((LayoutProps) props).getItems().add(formItem);

        if (form3 != null && formItem instanceof Layout)
            ((Layout<?>) formItem).setForm3(form3);
    }

}
