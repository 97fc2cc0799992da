/*
 * Lists StatType rows in a selectable list view, ordered by orderId and then by typeId so that
 * types with equal orderId still sort in a fixed order, and labels each row with its type name.
 */
package com.jalderia.platform.stat;

import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.SelectableListView;

/**
 * 统计分类的列表，供按分类显示数据表和报表时选择分类
 *
 */
public class StatTypeDisplay extends BaseQueryCrud<StatType, Integer>
{
    public StatTypeDisplay()
    {
        addOrderBy("orderId");
        addOrderBy("typeId");
    }

    protected Object createListView() throws Exception
    {
        return new SelectableListView();
    }

    public String toString(StatType entity) throws Exception
    {
        return entity.getTypeName();
    }
}
