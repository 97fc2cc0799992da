/*
 * Checks crud pages the way a browser uses them, through admin clients. It reads stored rows back
 * with an empty GeneralDao subclass. The sheet helper builds two-column xlsx files for import.
 * Each test saves through a page, then checks the page output, the stored row or a named cache.
 * The areas covered are scripts, opening a row, imports, required fields, tree parameters, deletes
 * by tag, cache deletes, cleared fields and updates of missing rows.
 */
package com.jalderia.platform.commons.crud;

import com.jalderia.AppServer;
import com.jalderia.oa.address.CommunalAddressCard;
import com.jalderia.ods.archive.ArchiveCatalog;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.in.UserInChange;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import net.cyan.commons.cache.Cache;
import net.cyan.thunwind.dao.GeneralDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What the crud pages give a browser user: the page's scripts, rows that open their record, import from a sheet,
 * save (required fields, a new record's defaults, the crud's own parameters, a tree node's parent, a field cleared
 * on the page), delete (by a delete tag, or the page's own way), uploads, and an update of a missing row.
 */
public class CrudPagesTest
{
    /**
     * An empty anonymous subclass, used only to load and query rows directly.
     */
    private static final GeneralDao DAO = new GeneralDao()
    {
    };

    @Test
    public void pageWritesTheFrameworkScriptThenTheViewsScripts() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String page = admin.get("/oa/address/communalcrud");
        int framework = page.indexOf("<script src=\"/net/cyan/crud/view/crud.js\"></script>");
        int own = page.indexOf("<script src=\"/oa/address/communal_card.js\"></script>");
        // The framework script must come before the view's own script, and the init call must
        // carry the crud's path.
        assertTrue(page, framework >= 0 && own > framework && page.contains("crud$.init('/oa/address/communalcrud'"));

        String script = admin.get("/net/cyan/crud/view/crud.js");
        assertEquals(200, admin.getStatus());
        // Each marker must appear in crud.js for the page functions it names.
        for (String function : new String[]{"openPage:", "showModal:", "showImage:", "function imp(", "function up(",
                "function deleteAll(", "function showSortList("})
            assertTrue(function, script.contains(function));
    }

    @Test
    public void rowOpensItsRecord() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // A save with new$ answers with the new key, and the key is trimmed because the body may
        // carry whitespace.
        String key = admin.post("/ods/eoa/reporttypecrud/save", "new$", "true", "entity.name", "打开类").trim();
        String list = admin.get("/ods/eoa/reporttypecrud");
        // The row must carry the key as data-key and open the record with show(key,'') on double
        // click.
        assertTrue(list, list.contains("<tr data-key=\"" + key + "\" ondblclick=\"show(" + key + ",'')\""));
        String form = admin.get("/ods/eoa/reporttypecrud/show?key=" + key);
        assertTrue(form, form.contains("name=\"entity.name\" value=\"打开类\""));
    }

    private static byte[] sheet(String... cells) throws Exception
    {
        // Both the workbook and the stream are closed after the bytes are taken.
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream())
        {
            Sheet sheet = workbook.createSheet();
            // Cells are taken in pairs, one row per pair, so ("a","b","c","d") gives rows [a,b]
            // and [c,d]. An even count is needed.
            for (int i = 0; i < cells.length; i += 2)
            {
                Row row = sheet.createRow(i / 2);
                row.createCell(0).setCellValue(cells[i]);
                row.createCell(1).setCellValue(cells[i + 1]);
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    @Test
    public void sheetImportsThroughTheCrudsColumnsAndOneWithoutThemIsRefused() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/oa/address/communalcrud";
        // The first row names two of the crud's columns, and the two rows below it are imported,
        // so the answer is 2.
        String count = admin.upload(url + "/imp", "file", Map.of("cards.xlsx",
                sheet("姓名", "企业名称", "导入甲", "导入公司", "导入乙", "导入公司")), "deptId", "1");
        assertEquals(count, "2", count.trim());
        String list = admin.get(url + "/showList?deptId=1");
        assertTrue(list, list.contains("导入甲") && list.contains("导入乙"));

        // No header names a crud column, so the import must fail with an error status and the
        // no-importable-columns message.
        String refused = admin.upload(url + "/imp", "file", Map.of("other.xlsx", sheet("甲", "乙", "1", "2")),
                "deptId", "1");
        assertTrue(refused, admin.getStatus() >= 400 && refused.contains("文件中没有可导入的列"));
    }

    @Test
    public void saveRefusesAnEmptyRequiredField() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // An empty required name must give the field's message as the body with status 400.
        assertEquals("类型名称不能为空", admin.post("/ods/eoa/reporttypecrud/save", "new$", "true", "entity.name", ""));
        assertEquals(400, admin.getStatus());
    }

    @Test
    public void newTreeNodeKeepsTheCrudsParametersAndGoesUnderTheRoot() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/ods/archive/catalogtree";
        String form = admin.get(url + "/add?year=2031");
        // The year parameter must be carried in the form as a hidden crud-param input.
        assertTrue(form, form.contains("<input type=\"hidden\" class=\"crud-param\" name=\"year\" value=\"2031\">"));

        // The posted year must end up on the new node, which must go under parent 0 and get a
        // department.
        String key = admin.post(url + "/save", "year", "2031", "new$", "true", "entity.catalogName", "文书档案").trim();
        ArchiveCatalog catalog = (ArchiveCatalog) DAO.load(ArchiveCatalog.class, Integer.valueOf(key));
        assertEquals(Integer.valueOf(2031), catalog.getYear());
        assertEquals(Integer.valueOf(0), catalog.getParentCatalogId());
        assertNotNull(catalog.getDeptId());
        assertTrue(admin.get(url + "?year=2031").contains("文书档案"));
    }

    @Test
    public void deletedByTagLeavesTheListAndAListPageDeletesItsOwnWay() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String key = admin.post("/ods/eoa/reporttypecrud/save", "new$", "true", "entity.name", "删除类").trim();
        // deleteAll answers with the count deleted, and the row leaves the list, yet it can still
        // be loaded. Deletion here only tags the row.
        assertEquals("1", admin.post("/ods/eoa/reporttypecrud/deleteAll", "keys", key).trim());
        assertFalse(admin.get("/ods/eoa/reporttypecrud").contains("删除类"));
        assertNotNull(DAO.load(com.jalderia.ods.e_oa.entity.ReportType.class, Integer.valueOf(key)));

        @SuppressWarnings("unchecked")
        Cache<Object, Object> cache = Tools.getBean(Cache.class, "crudPagesTest");
        cache.set("甲", 1);
        cache.set("乙", 2);
        String list = admin.get("/cache?name=crudPagesTest");
        assertTrue(list, list.contains("<input type=\"hidden\" class=\"crud-param\" name=\"name\" value=\"crudPagesTest\">"));
        // Only the listed key leaves the cache, and the other entry keeps its value 2.
        assertEquals("1", admin.post("/cache/deleteAll", "name", "crudPagesTest", "keys", "甲").trim());
        assertNull(cache.getCache("甲"));
        assertEquals(2, cache.getCache("乙"));
    }

    @Test
    public void fieldClearedOnThePageIsSavedEmpty() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/oa/address/communalcrud/save";
        String key = admin.post(url, "new$", "true", "entity.name", "清空分组", "entity.groupId", "5").trim();
        // Without new$, the post updates the card by its id. The empty groupId must be stored as
        // null while the name is kept.
        admin.post(url, "entity.cardId", key, "entity.name", "清空分组", "entity.groupId", "");
        assertEquals(200, admin.getStatus());
        CommunalAddressCard card = DAO.load(CommunalAddressCard.class, Integer.valueOf(key));
        assertNull(card.getGroupId());
        assertEquals("清空分组", card.getName());
    }

    @Test
    public void updateOfAMissingRowChangesNothing() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        int before = DAO.oqlQuery("from UserInChange").size();
        // No change has id 987654. setState must still answer 200 without adding or creating any
        // row, as the next checks confirm.
        admin.post("/organ/in/userchange/setState", "changeId", "987654", "state", "1");
        assertEquals(200, admin.getStatus());
        List<?> after = DAO.oqlQuery("from UserInChange");
        assertEquals(before, after.size());
        assertNull(DAO.load(UserInChange.class, 987654));
    }
}
