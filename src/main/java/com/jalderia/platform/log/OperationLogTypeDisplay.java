/*
 * Query over operation log types, shown as a selectable list and sorted by orderId, then by type.
 * After each query an extra "all" entry is put at the top. toString turns each entry's type into a
 * localized message and maps "all" to its own message key.
 */
package com.jalderia.platform.log;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.SelectableListView;

import net.cyan.crud.ToString;

public class OperationLogTypeDisplay extends BaseQueryCrud<OperationLogType, String> implements ToString<OperationLogType>
{
    public OperationLogTypeDisplay()
    {
        addOrderBy("orderId");
        addOrderBy("type");
    }

    protected Object createListView() throws Exception
    {
        return new SelectableListView();
    }

    @Override
    public void afterQuery() throws Exception
    {
        // It goes in at index 0, so "all" comes before the sorted rows.
        getList().add(0, new OperationLogType("all"));
    }

    public String toString(OperationLogType entity) throws Exception
    {
        String type = entity.getType();

        if ("all".equals(type))
            type = "com.jalderia.platform.log.OperationLogType.all";

        return Tools.getMessage(type);
    }
}
