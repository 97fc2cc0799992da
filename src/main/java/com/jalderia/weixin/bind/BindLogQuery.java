/*
 * Query page at /weixin/bindlog that lists WeiXinBindLog records. It filters by user, department,
 * bind action and a logTime range. The list view declares the filter components, the columns and a
 * query button.
 */
package com.jalderia.weixin.bind;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.DeptUserOwnedQuery;
import com.jalderia.platform.commons.crud.PageTableView;

import java.sql.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;

/**
 * 绑定用户日志
 *
 */
@Service(url = "/weixin/bindlog")
public class BindLogQuery extends DeptUserOwnedQuery<WeiXinBindLog, String>
{
    private BindAction bindAction;

    /**
     * time_start and time_end map to the lower and upper bounds on logTime and are shown together
     * as one range component.
     */
    @Lower(column = "logTime")
    private Date time_start;

    @Upper(column = "logTime")
    private Date time_end;

    public BindLogQuery()
    {
        // Descending order puts the most recent bind or unbind first.
        addOrderBy("logTime", OrderType.desc);
    }

    public BindAction getBindAction()
    {
        return bindAction;
    }

    public void setBindAction(BindAction bindAction)
    {
        this.bindAction = bindAction;
    }

    public Date getTime_start()
    {
        return time_start;
    }

    public void setTime_start(Date time_start)
    {
        this.time_start = time_start;
    }

    public Date getTime_end()
    {
        return time_end;
    }

    public void setTime_end(Date time_end)
    {
        this.time_end = time_end;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);
        view.addComponent("用户", "userName");
        view.addComponent("部门", "deptIds");
        view.addComponent("动作", "bindAction");
        view.addComponent("操作时间", "time_start", "time_end");

        // user.userName reads through the log's user relation rather than from a field of the log
        // itself.
        view.addColumn("用户名", "user.userName");
        view.addColumn("动作", "bindAction");
        view.addColumn("操作时间", "logTime");

        view.addButton(Buttons.query());
        return view;
    }
}
