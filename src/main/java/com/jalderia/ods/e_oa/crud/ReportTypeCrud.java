/*
 * Serves a list and edit page for report types, which carry only a name. The list filters by name,
 * offers a sort button and orders rows by orderId. Both the constructor and getOrderField name
 * that ordering column.
 */
package com.jalderia.ods.e_oa.crud;

import com.jalderia.ods.e_oa.entity.ReportType;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.Like;

@Service(url = "/ods/eoa/reporttypecrud")
public class ReportTypeCrud extends BaseNormalCrud<ReportType, Integer>
{
    public ReportTypeCrud()
    {
        // This sets the default listing order; getOrderField returns the same column, so the two
        // stay in step.
        addOrderBy("orderId");
    }

    @Like
    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }


    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addComponent("类型名称", "name");
        view.addColumn("类型名称", "name");

        view.defaultInit(false);
        view.addButton(Buttons.sort());

        return view;
    }

    @Override
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        view.addComponent("类型名称", "name", true);

        view.addDefaultButtons();

        return view;
    }

    @Override
    public String getOrderField()
    {
        return "orderId";
    }

    public String getDeleteTagField()
    {
        return "deleteTag";
    }
}
