/*
 * A query-and-list CRUD screen for BackReasonType records keyed by Integer, sorted by orderId and
 * shown in a selectable list view.
 */
package com.jalderia.ods.exchange.back;

import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.SelectableListView;

public class BackReasonTypeDisplay extends BaseQueryCrud<BackReasonType,Integer>
{
    public BackReasonTypeDisplay()
    {
        addOrderBy("orderId");
    }

    protected Object createListView() throws Exception
    {
        return new SelectableListView();
    }
}
