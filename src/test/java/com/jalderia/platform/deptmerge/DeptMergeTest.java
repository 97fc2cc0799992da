/*
 * Creates departments under department 1, registers tables and their department columns in the
 * merge config, and runs merges and imports through the admin pages. The first test puts a form
 * row on the source department, merges, and checks the row now carries the target, with one
 * successful item and a record naming the table. The third builds an xls in memory whose first row
 * is a header and whose PFUSERDEPT row clashes with the config saved just before. Config saves go
 * through the page and are not undone, so rows added by one test remain for the others.
 */
package com.jalderia.platform.deptmerge;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.deptmerge.entity.DeptMergeItem;
import com.jalderia.platform.form3.Form3Info;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganData;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import net.cyan.thunwind.dao.GeneralDao;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Department merge: the configured tables' rows of the source department move to the target department, with
 * an item and a per-table record listed on the merge pages; an import of tables refuses one already configured.
 */
public class DeptMergeTest
{
    /**
     * Returns the id that add set on the department; parent 1 places it under department 1.
     */
    private static Integer newDept(GeneralDao dao, String name) throws Exception
    {
        Dept dept = new Dept();
        dept.setDeptName(name);
        dept.setParentDeptId(1);
        dao.add(dept);
        return dept.getDeptId();
    }

    @Test
    public void rowsOfSourceDeptMoveToTargetDept() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        Integer source = newDept(dao, "tplat1源部门");
        Integer target = newDept(dao, "tplat1目标部门");

        // Registers PFFORM3INFO with DEPTID as the column a merge rewrites.
        admin.post("/platform/deptmerge/mergeConfigCrud/save", "entity.tableName", "PFFORM3INFO",
                "entity.deptField", "DEPTID");
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get("/platform/deptmerge/mergeConfigCrud").contains("PFFORM3INFO"));
        String form = admin.post("/form3info/saveForm3Info", "formName", "tplat1合并表单", "formId", "0",
                "deptId", source.toString(), "form", "{}");
        // The form id is cut from the data field of the JSON answer; an answer like {"data": 57}
        // gives 57.
        Integer formId = Integer.valueOf(form.replaceAll(".*\"data\"\\s*:\\s*(\\d+).*", "$1"));

        String result = admin.post("/platform/deptmerge/deptMergeItemCrud/saveDeptMerge",
                "sourceDeptId", source.toString(), "targetDeptId", target.toString());
        // The merge answers the string true as JSON.
        assertEquals("\"true\"", result);
        // The form saved on the source department now has the target's id.
        assertEquals(target, ((Form3Info) dao.load(Form3Info.class, formId)).getDeptId());

        List<DeptMergeItem> items = dao.oqlQuery("from DeptMergeItem where sourceDeptId=:1", source);
        assertEquals(1, items.size());
        // One item is kept per merge, ending in state success.
        assertEquals("success", items.get(0).getState().name());
        String list = admin.get("/platform/deptmerge/deptMergeItemCrud");
        assertTrue(list, list.contains("tplat1源部门") && list.contains("tplat1目标部门"));
        String records = admin.get("/platform/deptmerge/deptMergeRecordCrud?itemId=" + items.get(0).getItemId());
        // The records of that item name the configured table.
        assertTrue(records, records.contains("PFFORM3INFO"));
    }

    @Test
    public void mergePageOffersTheDepartments() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        Integer dept = OrganData.dept("tplat3合并页部门", 1, 0).getDeptId();

        String page = admin.get("/platform/deptmerge/deptMergeItemCrud/add");
        // The add page offers each department as a tree entry whose value is its id followed by
        // its name.
        assertTrue(page, page.contains("name=\"deptTree\" value=\"" + dept + "\"> tplat3合并页部门"));
    }

    @Test
    public void anImportRefusesATableAlreadyConfiguredAndImportsTheOthers() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        admin.post("/platform/deptmerge/mergeConfigCrud/save", "entity.tableName", "PFUSERDEPT",
                "entity.deptField", "DEPTID");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (HSSFWorkbook book = new HSSFWorkbook())
        {
            Sheet sheet = book.createSheet();
            // Row 0 is the header; rows 1 and 2 name tables, each with DEPTID as its department
            // column.
            String[] tables = {"表名", "PFUSERDEPT", "PFPLACARD"};
            for (int i = 0; i < tables.length; i++)
            {
                Row row = sheet.createRow(i);
                row.createCell(0).setCellValue(tables[i]);
                row.createCell(1).setCellValue(i == 0 ? "部门字段" : "DEPTID");
            }
            book.write(out);
        }

        String refused = admin.upload("/platform/deptmerge/mergeConfigCrud/imp", "file",
                Map.of("config.xls", out.toByteArray()));
        // Rows are counted from 1 including the header, so PFUSERDEPT at index 1 is reported as
        // 第2行.
        assertTrue(refused, admin.getStatus() >= 400 && refused.contains("第2行：表名“PFUSERDEPT”已被使用"));
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        // The clash adds no second PFUSERDEPT config, yet the other table is still imported
        // despite the error status.
        assertEquals(1, dao.oqlQuery("from MergeConfig where tableName=:1", "PFUSERDEPT").size());
        assertTrue(admin.get("/platform/deptmerge/mergeConfigCrud").contains("PFPLACARD"));
    }
}
