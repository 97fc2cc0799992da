/*
 * Lists per-table record counts for one sync schema in a chosen data source at
 * /distributed/recordcount, and serves a snapshot of the rows still to sync. dbName, schema and
 * the optional tableName filter are request fields. Both loadList and getProcess read through one
 * SynDao obtained for dbName and kept for the instance. For each table from getRecordCounts a
 * second query gives the remaining count, which loadList stores on the row and getProcess adds up.
 */
package com.jalderia.distributed;

import com.jalderia.platform.commons.crud.BaseListCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;

@Service(url = "/distributed/recordcount")
public class RecordCountQuery extends BaseListCrud<RecordCount>
{
    private String dbName;

    public String getDbName()
    {
        return dbName;
    }

    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }

    private String schema;

    public String getSchema()
    {
        return schema;
    }

    public void setSchema(String schema)
    {
        this.schema = schema;
    }

    private String tableName;

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public RecordCountQuery()
    {
        setPageSize(0);
    }

    private SynDao synDao;

    /**
     * Kept after the first call, so dbName must be set by then; a later change to dbName is not
     * picked up by this instance.
     */
    private SynDao getSynDao() throws Exception
    {
        if (synDao == null)
            synDao = SynDao.getDao(dbName);

        return synDao;
    }

    protected void loadList() throws Exception
    {
        SynDao synDao = getSynDao();

        String tableName = this.tableName;
        // A filter such as abc becomes %abc%, matching names that contain it. An empty or null
        // filter sends null, the same value getProcess passes to get every table.
        if (!StringUtils.isEmpty(tableName))
        {
            tableName = "%" + tableName + "%";
        }
        else
        {
            tableName = null;
        }

        List<RecordCount> list = synDao.getRecordCounts(schema, tableName);

        for (RecordCount recordCount : list)
        {
            // One count query runs per table, so the listing makes one extra query per row.
            int count = synDao.getRecordCount(schema, recordCount.getTableName());
            recordCount.setRemainCount(count);
        }

        setList(list);
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);
        view.addComponent("表名", "tableName");
        view.addButton(Buttons.query());

        view.addColumn("表名", new FieldCell<RecordCount>("tableName").setOrderable(false));
        // A negative recordCount is shown as 未知 instead of a number.
        view.addColumn("总记录数", "recordCount<0?'未知':recordCount").setAlign(Align.right).setWidth("200");
        view.addColumn("已同步记录数", new FieldCell<RecordCount>("synedCount").setOrderable(false)).setWidth("200");
        view.addColumn("剩余记录", new FieldCell<RecordCount>("remainCount").setOrderable(false)).setWidth("200");

        view.importJs("/distributed/recordcount.js");
        return view;
    }

    @NotSerialized
    @Service
    public RecordCountProcess getProcess() throws Exception
    {
        RecordCountProcess process = new RecordCountProcess();

        SynDao synDao = getSynDao();

        // The name of the table in progress comes from the schema's CURRENTTABLE config entry and
        // may be null.
        String currentTable = synDao.getConfig("CURRENTTABLE", schema);

        process.setCurrentTable(currentTable);

        int totalRemain = 0;

        List<RecordCount> list = synDao.getRecordCounts(schema, null);
        for (RecordCount recordCount : list)
        {
            String tableName = recordCount.getTableName();
            int count = synDao.getRecordCount(schema, tableName);

            // currentRemain stays 0 when no listed table matches the current table.
            if (currentTable != null && currentTable.equals(tableName))
            {
                process.setCurrentRemain(count);
            }

            totalRemain += count;
        }

        process.setTotalRemain(totalRemain);

        return process;
    }

}
