/*
 * Drives a cascading selector over a hierarchy that a subclass supplies through object lookups and
 * an object-to-item conversion. getItems lists one level's children as items. getSelectedPath
 * resolves the current selection by id, or else by value, then climbs parents to build the path
 * from the top level to the selection.
 */
package com.jalderia.platform.commons.components;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.cyan.arachne.annotation.Service;

/**
 * 逐级选择的组件，如行政区划、部门：每一级列出上一级选中项下的项目，
 * 已选中的项目可以按ID或值设定，并能得到从顶级到它的路径
 *
 * @param <T> 项目对应的对象类型
 */
public abstract class PageDivisionSelector<T>
{
    /**
     * 选择框中的一项：id用于展开下一级和定位，value是选中后提交的值，text是显示的文本
     */
    public static class Item
    {
        private String id;

        private String value;

        private String text;

        public Item()
        {
        }

        public Item(String id, String value, String text)
        {
            this.id = id;
            this.value = value;
            this.text = text;
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        public String getText()
        {
            return text;
        }

        public void setText(String text)
        {
            this.text = text;
        }
    }

    /**
     * 选中项目的ID
     */
    private String selectedId;

    /**
     * 选中项目的值，没有设置选中ID时使用
     */
    private String selectedValue;

    public PageDivisionSelector()
    {
    }

    /**
     * Converts one hierarchy object into the id, value and text shown for it; it is used both for
     * level lists and for path entries.
     */
    public abstract Item toItem(T obj);

    /**
     * 某一项下一级的对象，parentItemId为空时取顶级
     */
    protected abstract List<T> getObjs(String parentItemId) throws Exception;

    protected abstract T getObj(String itemId) throws Exception;

    protected abstract T getObjByValue(String value) throws Exception;

    /**
     * 上一级对象，顶级对象返回null
     */
    protected abstract T getParentObj(T obj) throws Exception;

    public String getSelectedId()
    {
        return selectedId;
    }

    public void setSelectedId(String selectedId)
    {
        this.selectedId = selectedId;
    }

    public String getSelectedValue()
    {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue)
    {
        this.selectedValue = selectedValue;
    }

    /**
     * 列出某一项下一级的项目，parentItemId为空时列出顶级项目
     */
    @Service
    public List<Item> getItems(String parentItemId) throws Exception
    {
        List<Item> items = new ArrayList<Item>();
        List<T> objs = getObjs(parentItemId);
        // A null from getObjs yields an empty list.
        if (objs != null)
        {
            for (T obj : objs)
                items.add(toItem(obj));
        }
        return items;
    }

    /**
     * 从顶级到选中项目的路径，没有选中项目时为空列表
     */
    @Service
    public List<Item> getSelectedPath() throws Exception
    {
        T obj = null;
        // A non-empty selected id takes precedence; the value is used only when the id is null or
        // empty.
        if (selectedId != null && !selectedId.isEmpty())
            obj = getObj(selectedId);
        else if (selectedValue != null && !selectedValue.isEmpty())
            obj = getObjByValue(selectedValue);

        LinkedList<Item> path = new LinkedList<Item>();
        // Each parent is put at the front, so the list ends up ordered from the top level down.
        // For example, selecting a district under a city under a province yields province, city,
        // district. getParentObj must eventually return null for this loop to end.
        while (obj != null)
        {
            path.addFirst(toItem(obj));
            obj = getParentObj(obj);
        }
        return path;
    }
}
