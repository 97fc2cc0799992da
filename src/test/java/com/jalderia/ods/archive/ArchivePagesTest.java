/*
 * Tests the archive pages by storing archive entities through the shared GeneralDao and then
 * reading and posting to the pages as the administrator. start runs once before the tests: it
 * requests the root URL and then fetches the DAO that most tests use. Rows are told apart by
 * nanoTime titles, distinct years or distinct names. The checks cover sync records filtered by
 * date, upper-casing of organisation codes, copying a year's catalog tree into the next year, name
 * search in the catalog tree, the time-limit choice, export logs and their files, sending one sync
 * item, and the catalog picker's year.
 */
package com.jalderia.ods.archive;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import net.cyan.thunwind.dao.GeneralDao;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The archive pages: sync records filtered by time, organisation codes, catalogs copied from the
 * previous year, and the catalog picker.
 */
public class ArchivePagesTest
{
    /**
     * Shared by all tests and assigned in start, so it is null until start has run.
     */
    private static GeneralDao dao;

    @BeforeClass
    public static void start() throws Exception
    {
        // The root URL is requested before the DAO bean is fetched.
        AppServer.url("/");
        dao = Tools.getBean(GeneralDao.class);
    }

    @Test
    public void synListIsFilteredByStartTime() throws Exception
    {
        ArchiveSyn syn = new ArchiveSyn();
        syn.setDeptId(1);
        syn.setUserId(1);
        syn.setCreateTime(new Date());
        syn.setStartTime(new Date());
        dao.add(syn);
        AppServer.Client admin = AppServer.admin();
        // Dates are written as yyyy-mm-dd by java.sql.Date. Yesterday is now minus 86400000 ms,
        // which is one day.
        String today = new java.sql.Date(System.currentTimeMillis()).toString();
        String yesterday = new java.sql.Date(System.currentTimeMillis() - 86400000L).toString();

        // The record starts now, so the range from yesterday to today holds it and the range from
        // yesterday to yesterday does not. Each listed row is marked by a showItems(synId) call.
        String list = admin.get("/ods/archive/syn/showList?time_start=" + yesterday + "&time_end=" + today);
        assertEquals(list, 200, admin.getStatus());
        assertTrue(list, list.contains("showItems(" + syn.getSynId() + ")"));
        list = admin.get("/ods/archive/syn/showList?time_start=" + yesterday + "&time_end=" + yesterday);
        assertEquals(list, 200, admin.getStatus());
        assertFalse(list, list.contains("showItems(" + syn.getSynId() + ")"));
    }

    @Test
    public void orgCodeIsSavedUpperCased() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // rogCode is the entity's own field name. The value ab12cd must come back as AB12CD.
        admin.post("/ods/archive/orgcode/save", "entity.deptId", "1", "entity.createDeptId", "1",
                "entity.rogCode", "ab12cd");
        assertEquals(200, admin.getStatus());

        String list = admin.get("/ods/archive/orgcode");
        assertTrue(list, list.contains("AB12CD"));
    }

    @Test
    public void catalogsAreCopiedFromThePreviousYear() throws Exception
    {
        // Builds a 2021 root catalog with one child, both of department 1. A parent id of 0 marks
        // the root.
        ArchiveCatalog root = new ArchiveCatalog();
        root.setCatalogName("文书档案");
        root.setYear(2021);
        root.setDeptId(1);
        root.setParentCatalogId(0);
        root.setOrderId(1);
        dao.add(root);
        ArchiveCatalog child = new ArchiveCatalog();
        child.setCatalogName("发文");
        child.setYear(2021);
        child.setDeptId(1);
        // The root's id exists only after dao.add, so the child must be built after the root is
        // stored.
        child.setParentCatalogId(root.getCatalogId());
        child.setOrderId(2);
        dao.add(child);
        AppServer.Client admin = AppServer.admin();

        // The first copy into 2022 must answer "2", matching the two catalogs stored for 2021. The
        // second call, without deptId, must answer "1", and the query below must still find a
        // single 2022 root for department 1.
        assertEquals("2", admin.post("/ods/archive/catalogtree/copyFromPreYear", "year", "2022", "deptId", "1").trim());
        // as the page asks it, without a department: the user's own
        assertEquals("1", admin.post("/ods/archive/catalogtree/copyFromPreYear", "year", "2022").trim());

        List<ArchiveCatalog> copied = dao.oqlQuery("select c from ArchiveCatalog c where year=2022 and deptId=1 "
                + "and catalogName='文书档案' and parentCatalogId=0", ArchiveCatalog.class);
        assertEquals(1, copied.size());
        // The copied root keeps its child, so the parent link points into the 2022 copy.
        assertEquals(1, copied.get(0).getChildren().size());
        assertEquals("发文", copied.get(0).getChildren().get(0).getCatalogName());

        // the tree shows the catalogs of the year asked for, once
        String tree = admin.get("/ods/archive/catalogtree?year=2022&deptId=1");
        // Splitting on either name gives one more piece than there are matches, so subtracting 1
        // counts the matches. A result of 2 means the root and the child each show once. The
        // child's name is matched between tags so that only its element text counts.
        assertEquals(tree, 2, tree.split("文书档案|>发文<").length - 1);
    }

    @Test
    public void catalogNameQueryShowsTheMatchingCatalogsWithTheirParents() throws Exception
    {
        // The first name becomes a year-2031 root, and the next two become its children.
        ArchiveCatalog parent = null;
        for (String name : new String[]{"查询上级", "目录甲", "目录乙"})
        {
            ArchiveCatalog catalog = new ArchiveCatalog();
            catalog.setCatalogName(name);
            catalog.setYear(2031);
            catalog.setDeptId(1);
            // parent is null only on the first pass, so only 查询上级 gets parent id 0.
            catalog.setParentCatalogId(parent == null ? 0 : parent.getCatalogId());
            catalog.setOrderId(1);
            dao.add(catalog);
            if (parent == null)
                parent = catalog;
        }
        AppServer.Client admin = AppServer.admin();

        // Searching for 甲 must show 目录甲 together with its parent 查询上级, but not 目录乙. An empty name
        // must show both children.
        String tree = admin.get("/ods/archive/catalogtree/showList?year=2031&deptId=1&catalogName=" + URLEncoder.encode("甲", "UTF-8"));
        assertTrue(tree, tree.contains("查询上级") && tree.contains("目录甲") && !tree.contains("目录乙"));
        tree = admin.get("/ods/archive/catalogtree/showList?year=2031&deptId=1&catalogName=");
        assertTrue(tree, tree.contains("目录甲") && tree.contains("目录乙"));
    }

    @Test
    public void catalogChoosesItsTimeLimitAndDepartments() throws Exception
    {
        // the periods shipped in sysdata.sql
        AppServer.Client admin = AppServer.admin();
        String add = admin.get("/ods/archive/catalogtree/add?deptId=1");
        // The add form offers the time limits with ids 1 and 2, and a checkbox for department 1.
        assertTrue(add, add.contains("<option value=\"1\">永久</option><option value=\"2\">定期30年</option>")
                && add.contains("type=\"checkbox\" name=\"createDeptIds\" value=\"1\""));
        admin.post("/ods/archive/catalogtree/save", "deptId", "1", "new$", "true", "entity.catalogName", "定期目录",
                "entity.timeLimitId", "2", "createDeptIds", "1");
        // The catalog is loaded by its name, and its timeLimitId of 2 must resolve to the 定期30年
        // period.
        ArchiveCatalog catalog = dao.oqlQueryFirst("select c from ArchiveCatalog c where catalogName=:1", "定期目录");
        assertEquals("定期30年", catalog.getTimeLimit().getTimeLimitName());
    }

    @Test
    public void exportLogListsItsPackedFiles() throws Exception
    {
        Archive archive = new Archive();
        archive.setTitle("打包文件" + System.nanoTime());
        archive.setDeptId(1);
        archive.setDocTime(new Date());
        dao.add(archive);
        ArchiveExpLog log = new ArchiveExpLog();
        log.setUserId(1);
        log.setDeptId(1);
        log.setLogTime(new Date());
        // The archive, given a unique title, is packed into the log through setFiles.
        log.setFiles(java.util.Collections.singletonList(archive));
        dao.add(log);
        AppServer.Client admin = AppServer.admin();

        String logs = admin.get("/ods/archive/archiveExpLog?deptId=1");
        assertEquals(logs, 200, admin.getStatus());
        // The log list must link each log to its item page by logId.
        assertTrue(logs, logs.contains("archiveExpItem?logId=" + log.getLogId()));
        String items = admin.get("/ods/archive/archiveExpItem?logId=" + log.getLogId());
        assertEquals(items, 200, admin.getStatus());
        assertTrue(items, items.contains(archive.getTitle()));
    }

    @Test
    public void synItemPageListsAndSendsOneItem() throws Exception
    {
        Archive archive = new Archive();
        archive.setTitle("待同步" + System.nanoTime());
        archive.setDeptId(1);
        archive.setDocTime(new Date());
        dao.add(archive);
        ArchiveSyn syn = new ArchiveSyn();
        syn.setDeptId(1);
        syn.setCreateTime(new Date());
        dao.add(syn);
        // The item joins the sync and the archive. The load below finds it by the pair of synId
        // and archiveId.
        ArchiveSynItem item = new ArchiveSynItem();
        item.setSynId(syn.getSynId());
        item.setArchiveId(archive.getArchiveId());
        dao.add(item);
        AppServer.Client admin = AppServer.admin();

        String list = admin.get("/ods/archive/synitem?synId=" + syn.getSynId());
        // A new item is listed as 未同步, and after synItem its syned flag must be TRUE.
        assertTrue(list, list.contains(archive.getTitle()) && list.contains("未同步"));
        admin.post("/ods/archive/synitem/synItem", "synId", syn.getSynId().toString(),
                "archiveId", archive.getArchiveId().toString());
        assertEquals(200, admin.getStatus());
        assertEquals(Boolean.TRUE, dao.load(ArchiveSynItem.class, syn.getSynId(), archive.getArchiveId()).getSyned());
    }

    @Test
    public void catalogPickerOpensForAFlow() throws Exception
    {
        com.jalderia.ods.flow.OdFlowInstance instance = new com.jalderia.ods.flow.OdFlowInstance();
        // The id is built from the current milliseconds modulo 10^8, times 10, plus 3. For
        // example, 1700000012345 ms gives 12345 and then 123453.
        instance.setInstanceId(System.currentTimeMillis() % 100000000L * 10 + 3);
        instance.setDeptId(1);
        instance.setCreateDeptId(1);
        // The flow's start time sets the year in the picker's title, which is 2023 for this
        // timestamp.
        instance.setStartTime(java.sql.Timestamp.valueOf("2023-04-05 10:00:00"));
        dao.add(instance);

        AppServer.Client admin = AppServer.admin();
        String page = admin.get("/ods/archive/catalog_select?instanceId=" + instance.getInstanceId());
        assertEquals(page, 200, admin.getStatus());
        assertTrue(page, page.contains("选择案卷目录（2023年）"));
    }
}
