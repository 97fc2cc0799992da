/*
 * A paged entity list model for BackReasonType records, sorted by orderId.
 */
package com.jalderia.ods.exchange.back;

import com.jalderia.platform.commons.components.EntityPageListModel;

public class BackReasonTypeModel extends EntityPageListModel<BackReasonType,Integer>
{
    public BackReasonTypeModel()
    {
        addOrderBy("orderId");
    }
}
