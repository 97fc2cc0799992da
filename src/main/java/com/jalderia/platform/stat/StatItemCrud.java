/*
 * Web CRUD for the items of one stat table, listed in orderId order, with a list view of name,
 * code and type and a dialog that edits them along with the item's SQL.
 */
package com.jalderia.platform.stat;

import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.commons.crud.SubListCrud;
import com.jalderia.platform.commons.crud.SubListView;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.components.CTextArea;

/**
 * 有关数据项的操作对象
 */
@Service(url = "/stat/statitem")
public class StatItemCrud extends SubListCrud<StatItem, Integer>
{
    private Integer tableId;

    /**
     * Turns on operation logging for instances built this way.
     */
    public StatItemCrud()
    {
        setLog(true);
    }

    public Integer getTableId()
    {
        return tableId;
    }

    public void setTableId(Integer tableId)
    {
        this.tableId = tableId;
    }

    public StatItemCrud(Integer tableId)
    {
        this.tableId = tableId;
    }

    @Override
    public String getOrderField()
    {
        return "orderId";
    }

    /**
     * Names tableId as the field that links items to their parent table.
     */
    @Override
    protected String getParentField()
    {
        return "tableId";
    }

    @Override
    protected void initListView(SubListView view) throws Exception
    {
        view.addColumn("数据项名称", "itemName").setWrap(true);
        view.addColumn("数据项编码", "itemCode").setAlign(Align.center).setWidth("300px");
        view.addColumn("数据类型", "dataType").setWidth("100px");
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        view.setPage("/platform/commons/edit_big.ptl");
        view.addComponent("名称", "itemName");
        view.addComponent("编码", "itemCode");
        view.addComponent("数据类型", "dataType");
        // The SQL gets a multi-line text area instead of a single-line field.
        view.addComponent("sql", new CTextArea("sql"));
        view.addDefaultButtons();
        return view;
    }
}
