/*
 * Maintains the items of one statistics report as a sub-list linked through reportId, with logging
 * turned on, and edits each item in a dialog whose fields follow the item's type.
 */
package com.jalderia.platform.stat;

import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.commons.crud.SubListCrud;
import com.jalderia.platform.commons.crud.SubListView;

import net.cyan.arachne.annotation.Service;

/**
 * 维护统计报表中的项目crud
 *
 */
@Service(url = "/stat/reportitem")
public class ReportItemCrud extends SubListCrud<ReportItem, Integer>
{
    private Integer reportId;

    /**
     * Turns on the base crud's log setting.
     */
    public ReportItemCrud()
    {
        setLog(true);
    }

    public Integer getReportId()
    {
        return reportId;
    }

    public void setReportId(Integer reportId)
    {
        this.reportId = reportId;
    }

    /**
     * Ties each item row to its parent report through the reportId field.
     */
    protected String getParentField()
    {
        return "reportId";
    }

    /**
     * Items created here are always expressions; stat-item entries are added by
     * ReportCrud.addItems instead.
     */
    public void initEntity(ReportItem entity) throws Exception
    {
        super.initEntity(entity);
        entity.setType(ReportItemType.EXPRESSION);
    }

    protected void initListView(SubListView view)
    {
        view.addColumn("报表项名称", "itemName").setWidth("150px");
        view.addColumn("编码", "itemCode").setWidth("100px");
        view.addColumn("分组名称", "groupName").setWidth("150px");
        view.addColumn("关联数据项", "statItem.itemName").setWidth("150px");
        view.addColumn("表达式", "expression").setWidth("200px");
        view.addColumn("隐藏", "hidden").setWidth("40px");
    }

    /**
     * Expression items show the expression and hide the code field, while stat-item entries show
     * an editable code and their linked stat item read-only.
     */
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        view.addComponent("报表项名称", "itemName");
        if(getEntity().getType() != ReportItemType.EXPRESSION)
            view.addComponent("编码", "itemCode");
        view.addComponent("分组名称", "groupName");
        if (getEntity().getType() == ReportItemType.EXPRESSION)
            view.addComponent("表达式", "expression");
        else
            view.addComponent("关联数据项", "statItem.itemName").setProperty("readOnly", "true");
        view.addComponent("隐藏", "hidden");

        view.addDefaultButtons();
        return view;
    }
}
