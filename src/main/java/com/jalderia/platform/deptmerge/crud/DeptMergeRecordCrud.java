/*
 * Lists the per-table records of department merges read-only, with tableName, state and itemId as
 * request-bound query fields, and sorts the newest updates first within each state.
 */
package com.jalderia.platform.deptmerge.crud;

import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.deptmerge.entity.DeptMergeRecord;
import com.jalderia.platform.deptmerge.entity.MergeState;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;

@Service(url = "/platform/deptmerge/deptMergeRecordCrud")
public class DeptMergeRecordCrud extends BaseNormalCrud<DeptMergeRecord, Integer>
{
    /**
     * State is the primary sort, and updateTime only orders records inside the same state, newest
     * first.
     */
    public DeptMergeRecordCrud()
    {
        addOrderBy("state", OrderType.desc);
        addOrderBy("updateTime", OrderType.desc);
    }

    private Integer itemId;
    @Like
    private String tableName;
    private MergeState state;

    public MergeState getState()
    {
        return state;
    }

    public void setState(MergeState state)
    {
        this.state = state;
    }

    public Integer getItemId()
    {
        return itemId;
    }

    public void setItemId(Integer itemId)
    {
        this.itemId = itemId;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        // With no checkbox and only a query button, records can be looked at but not selected,
        // edited or deleted here.
        view.setHasCheckbox(false);
        view.setTitle("部门合并记录");
        view.addComponent("表名称", "tableName");
        view.addComponent("状态", "state");
        view.addColumn("表名称", "tableName");
        view.addColumn("状态", "state");
        view.addColumn("更新时间", "updateTime");

        view.addButton(Buttons.query());

        return view;
    }
}
