/*
 * Keeps the MergeConfig rows, each a table name and its department field, that saveDeptMerge
 * iterates. The list offers filtering, editing, import and xls export, and the dialog edits both
 * fields. Imports map the 表名 and 部门字段 headers onto tableName and deptField and pass each row
 * through a custom save.
 */
package com.jalderia.platform.deptmerge.crud;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.deptmerge.dao.DeptMergeDao;
import com.jalderia.platform.deptmerge.entity.MergeConfig;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.importers.CrudEntityImportor;
import net.cyan.crud.importers.DataRecord;
import net.cyan.nest.annotation.Inject;

@Service(url = "/platform/deptmerge/mergeConfigCrud")
public class MergeConfigCrud extends BaseNormalCrud<MergeConfig, Integer>
{
    @Like
    private String tableName;

    @Inject
    private DeptMergeDao deptMergeDao;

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
        view.addComponent("表名", "tableName");

        view.addColumn("表名", "tableName");
        view.addColumn("部门字段", "deptField");

        view.addDefaultButtons();
        view.addButton(Buttons.imp());
        view.addButton(Buttons.export("xls"));

        view.addEditColumn();
        return view;
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        view.addComponent("表名", "tableName");
        view.addComponent("部门字段", "deptField");
        view.addDefaultButtons();
        return view;
    }

    @Override
    protected void initImportor(CrudEntityImportor<MergeConfig, Integer> importor) throws Exception
    {
        // The base importer setup runs first, and then the two header mappings are added on top of
        // it.
        super.initImportor(importor);

        importor.addColumnMap("表名", "tableName");
        importor.addColumnMap("部门字段", "deptField");
    }

    protected CrudEntityImportor<MergeConfig, Integer> getCrudEntityImportor() throws Exception
    {
        return new CrudEntityImportor<MergeConfig, Integer>()
        {
            // Stores an imported row only when both values are non-null; otherwise the
            // NoErrorException asks for complete configuration. An empty string still passes this
            // check.
            protected void save(MergeConfig entity, DataRecord record) throws Exception
            {
                String deptField = entity.getDeptField();
                String tableName = entity.getTableName();
                if (tableName != null && deptField != null)
                    deptMergeDao.save(entity);
                else
                    throw new NoErrorException("请填写完整配置信息");
            }
        };
    }
}
