/*
 * Serves the list of archive sync records at /ods/archive/syn, limited to the owning department
 * and newest first. The list can be filtered by a start-time range. Each row shows its counts and
 * a button that opens the record's items.
 */
package com.jalderia.ods.archive;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.DeptOwnedEditableCrud;
import com.jalderia.platform.commons.crud.PageTableView;

import java.sql.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.components.CButton;

/**
 * 卷宗同步记录Crud
 */
@Service(url = "/ods/archive/syn")
public class ArchiveSynCrud extends DeptOwnedEditableCrud<ArchiveSyn, Integer>
{
    /**
     * Lower bound of the startTime filter; it pairs with time_end through one date-range component
     * in the list view.
     */
    @Lower(column = "startTime")
    private java.sql.Date time_start;

    /**
     * Upper bound of the startTime filter.
     */
    @Upper(column = "startTime")
    private Date time_end;

    public ArchiveSynCrud()
    {
        // Sorts newest records first by createTime.
        addOrderBy("createTime", OrderType.desc);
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

    @Override
    public String getOrderField()
    {
        return null;
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        // The parent setup runs first, then the department condition is applied by default, so the
        // list starts limited to one department.
        super.beforeShowList();

        //设置默认条件
        setDefaultDeptId();
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);

        view.addComponent("创建时间", "time_start", "time_end");
        view.addColumn("创建人", "user.userName");
        view.addColumn("创建时间", "createTime");
        // Shows 已完成 when syned is true and 未完成 otherwise.
        view.addColumn("状态", "syned?'已完成':'未完成'").setAlign(Align.center).setWidth("50");

        view.addColumn("记录数", "totalCount");
        view.addColumn("同步成功记录数", "synedCount");
        view.addColumn("同步错误记录数", "errorCount");
        // Computes the pending count, for example 10 total minus 6 synced minus 1 error gives 3.
        view.addColumn("待同步记录数", "totalCount-synedCount-errorCount").setAlign(Align.right);

        // Passes the row's synId to the client-side showItems call.
        view.addColumn("查看详情", new CButton("查看详情", "showItems(${synId})"));

        view.addButton(Buttons.query());


        view.importJs("/ods/archive/syn.js");

        return view;
    }
}
