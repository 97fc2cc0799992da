/*
 * Flow context entity stored in PFFLOWCONTEXT and keyed by instanceId; getInstanceId is overridden
 * only to declare the column as number(12), and it returns the inherited value.
 */
package com.jalderia.platform.flow;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.valmiki.flow.dao.FlowContextEntity;

@Entity(table = "PFFLOWCONTEXT", keys = "instanceId")
public class SystemFlowContext extends FlowContextEntity
{
    @ColumnDescription(type = "number(12)")
    public Long getInstanceId()
    {
        return super.getInstanceId();
    }
}
