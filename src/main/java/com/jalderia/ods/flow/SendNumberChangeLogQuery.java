/*
 * Serves the list of send-number change log entries for a flow instance, filtered by equality on
 * instanceId and shown as a four-column table.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Equals;
import net.cyan.crud.view.Align;

/**
 * 发文编号变更日志的列表查询
 */
@Service(url = "/ods/flow/instance_sendNumber_log")
public class SendNumberChangeLogQuery
        extends BaseQueryCrud<SendNumberChangeLog, Long>
{
    /**
     * When set, limits the list to log entries whose instanceId equals this value.
     */
    @Equals
    private Long instanceId;

    public SendNumberChangeLogQuery()
    {
        // Newest changes come first, and logId breaks ties between entries with the same operate
        // time.
        addOrderBy("operateTime", OrderType.desc);
        addOrderBy("logId");
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        view.addColumn("变更前", "beforeUpdate").setWidth("200");
        view.addColumn("变更后", "afterValue").setWidth("200");
        view.addColumn("操作时间", "operateTime").setWidth("200").setAlign(Align.center);
        // Shows the userName of the entry's user.
        view.addColumn("操作用户", "user.userName").setWidth("200");

        return view;
    }
}
