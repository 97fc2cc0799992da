/*
 * Web CRUD service for stat table definitions, listed and edited per stat type. It also offers
 * three POST actions that create, archive or empty a table's data table through StatService. The
 * typeId field scopes the list and is copied into each new table, and each list row gets a menu
 * that calls the actions with the row's tableId.
 */
package com.jalderia.platform.stat;

import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.CMoreButton;
import net.cyan.nest.annotation.Inject;

/**
 * 统计数据表crud
 *
 */
@Service(url = "/stat/table")
public class StatTableCrud extends BaseNormalCrud<StatTable, Integer>
{
    @Inject
    private StatService service;

    /**
     * Defaults to 0, meaning no type is chosen, in which case the list offers a type selector.
     */
    private Integer typeId;

    @Like
    private String tableName;

    @Like
    private String tableCode;

    public StatTableCrud()
    {
        setLog(true);
        typeId = 0;
    }

    public Integer getTypeId()
    {
        return typeId;
    }

    public void setTypeId(Integer typeId)
    {
        this.typeId = typeId;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getTableCode()
    {
        return tableCode;
    }

    public void setTableCode(String tableCode)
    {
        this.tableCode = tableCode;
    }

    @Override
    public String getOrderField()
    {
        return "orderId";
    }

    @Override
    public void initEntity(StatTable entity) throws Exception
    {
        super.initEntity(entity);
        // A new table is given the type currently being listed.
        entity.setTypeId(typeId);
    }

    //创建每日分析表
    @Service(method = HttpMethod.post)
    public void createTable(Integer tableId) throws Exception
    {
        service.createDateStatTable(tableId);
    }

    //归档历史数据
    @Service(method = HttpMethod.post)
    public void archive(Integer tableId) throws Exception
    {
        // Both bounds are passed as null, so the table's SQL and its items' SQL receive null
        // time_start and time_end.
        StatTable statTable = service.getDao().getStatTable(tableId);
        service.archiveDateStatData(statTable, null, null);
    }

    //清空数据
    @Service(method = HttpMethod.post)
    public void truncate(Integer tableId) throws Exception
    {
        service.truncateStatData(tableId);
    }

    @Override
    @Forward(page = "/platform/stat/table.ptl")
    public String add(String forward) throws Exception
    {
        return super.add(forward);
    }

    @Override
    @Forward(page = "/platform/stat/table.ptl")
    public String show(Integer key, String forward) throws Exception
    {
        return super.show(key, forward);
    }

    @Override
    @Forward(page = "/platform/stat/table.ptl")
    public String duplicate(Integer key, String forward) throws Exception
    {
        return super.duplicate(key, forward);
    }

    protected Object createListView() throws Exception
    {
        PageTableView view;
        // A positive typeId gives a plain page view for that type. Otherwise ComplexTableView adds
        // StatTypeDisplay keyed on typeId.
        if (typeId != null && typeId > 0)
            view = new PageTableView(true);
        else
            view = new ComplexTableView(new StatTypeDisplay(), "typeId", true);

        view.addComponent("数据表名称", "tableName");
        view.addComponent("数据表编号", "tableCode");

        view.addColumn("数据表名称", "tableName").setWrap(true);
        view.addColumn("数据表编号", "tableCode").setWidth("250");
        view.addColumn("合计类型", "countType").setWidth("100");
        
        // The menu shows its three items, and each expression substitutes the row's tableId.
        CMoreButton actions = new CMoreButton();
        actions.setShowCount(3);
        actions.addItem("创建数据库表", "createTable(${tableId})");
        actions.addItem("归档历史数据", "archive(${tableId})");
        actions.addItem("清空数据", "truncate(${tableId})");

        view.addColumn("操作", actions).setWidth("280");

        view.defaultInit(false);

        view.addButton(Buttons.sort());

        // The imported script is loaded with the list page.
        view.importJs("/platform/stat/table.js");

        return view;
    }
}
