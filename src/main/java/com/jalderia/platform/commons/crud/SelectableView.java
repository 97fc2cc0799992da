/*
 * View accepting an Object listener fired when an element is selected, and an Object drop handler.
 */
package com.jalderia.platform.commons.crud;

import net.cyan.crud.view.CrudView;

public interface SelectableView extends CrudView
{
    /**
     * 设置一个回调对象，当选择某个元素时触发
     *
     * @param listener 回调对象
     */
    void setOnViewSelect(Object listener);

    void enableViewDrop(Object handler);
}
