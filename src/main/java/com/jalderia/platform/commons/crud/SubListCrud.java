/*
 * Maintains records under one parent object. The parent key is read from this crud's property with
 * the same name as the parent field, then copied into new records and used as a named parameter in
 * the list condition. The list view gets subclass columns, default buttons, an optional sort
 * button and an edit column.
 */
package com.jalderia.platform.commons.crud;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.BeanUtils;

/**
 * 某个父对象下的记录的crud，如报表下的数据项：记录的父字段等于本crud的同名属性
 */
@Service
public abstract class SubListCrud<E, K> extends BaseNormalCrud<E, K>
{
    /**
     * 记录中保存父对象主键的字段，本crud有同名的属性
     */
    protected abstract String getParentField() throws Exception;

    /**
     * 父对象的主键
     */
    protected Object getParentKey() throws Exception
    {
        // Reads this crud's own property named by getParentField, so a subclass must expose it.
        return BeanUtils.getValue(this, getParentField());
    }

    @Override
    public void initEntity(E entity) throws Exception
    {
        super.initEntity(entity);
        // Runs after the parent's initialisation, so the parent key overwrites any value set
        // there.
        BeanUtils.setValue(entity, getParentField(), getParentKey());
    }

    @Override
    public String createCondition() throws Exception
    {
        String parentField = getParentField();
        // Example: parent field reportId gives "reportId=:reportId", ANDed with the parent's
        // condition.
        return DeptOwnedCrudUtils.and(parentField + "=:" + parentField, super.createCondition());
    }

    /**
     * 设置子列表的列
     */
    protected void initListView(SubListView view) throws Exception
    {
    }

    @Override
    protected Object createListView() throws Exception
    {
        SubListView view = new SubListView();
        // Subclass columns come first, so the edit column added last sits after them.
        initListView(view);
        view.addDefaultButtons();
        // The sort button is added only when an order field is set.
        if (getOrderField() != null)
            view.addButton(Buttons.sort());
        view.addEditColumn();
        return view;
    }
}
