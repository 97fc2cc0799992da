/*
 * Drives the statistics module over HTTP. statData builds each fixture: a stat type through the
 * DAO, an area and a department with two users through OrganData, and a table and a counting item
 * through the pages, returning their ids. The tests then call createTable and archive, in that
 * order, before the JSON endpoints are asked for data; the item SQL dates its rows with
 * current_date, so queries use TODAY. postJson signs in on its own connection because the harness
 * client posts forms only, and values come back as doubles such as 2.0. Reports gather items,
 * departments and areas and are shown by the stat_dept and stat_area pages.
 */
package com.jalderia.platform.stat;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.OrganData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Statistics: a stat table with an item whose SQL counts data per department, its daily data table filled by
 * archiving, the data asked for through /stat/*, and a report over departments and areas.
 */
public class StatTest
{
    /**
     * Formatted once when the class loads and used as both ends of most date ranges.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Posts a JSON body as a signed-in browser does (the harness client posts forms only).
     */
    private static String postJson(String path, String json) throws Exception
    {
        // Redirects are not followed, so the status code and the Set-Cookie headers read below
        // come from /login itself.
        HttpURLConnection login = (HttpURLConnection) new URL(AppServer.url("/login")).openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.setInstanceFollowRedirects(false);
        login.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = login.getOutputStream())
        {
            out.write("loginName=admin&password=admin123".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, login.getResponseCode());
        StringBuilder cookie = new StringBuilder();
        // Each Set-Cookie keeps only its name=value part before the first ";", joined with "; ":
        // "a=1; Path=/" and "b=2" become "a=1; b=2". With no Set-Cookie header the loop throws a
        // NullPointerException.
        for (String setCookie : login.getHeaderFields().get("Set-Cookie"))
            cookie.append(cookie.length() > 0 ? "; " : "").append(setCookie.split(";", 2)[0]);
        HttpURLConnection c = (HttpURLConnection) new URL(AppServer.url(path)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", cookie.toString());
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = c.getOutputStream())
        {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // For a status of 400 or more the body comes from the error stream, so refusals are
        // returned too and not thrown.
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        // The result is the status, a space and the body, such as "200 {...}", which is why
        // callers test startsWith("200").
        return c.getResponseCode() + " " + bytes.toString("UTF-8");
    }

    /**
     * A stat type (no page for them here), an area with a department, and through the pages a table
     * "code" with the item "cnt_xxx" that counts the department's users for today; returns {type, table, item,
     * area, dept} ids.
     */
    private static Integer[] statData(AppServer.Client admin, String code, String deptName) throws Exception
    {
        StatDao dao = Tools.getBean(StatDao.class);
        StatType type = new StatType();
        type.setTypeName("类型" + code);
        type.setTypeCode(code);
        dao.add(type);
        Dept area = OrganData.dept("地区" + code, 1, 2);
        // The division code is "44", then the code's length, then hashCode() % 1000: for "tpa",
        // the hash is 115045, so the code is "44345". A negative hash would add a "-".
        area.setDivisionCode("44" + code.length() + code.hashCode() % 1000);
        Tools.getBean(OrganDao.class).update(area);
        // The department sits under the area, and its two users give it two PFUSERDEPT rows, so
        // the item counts 2.
        Dept dept = OrganData.dept(deptName, area.getDeptId(), 0);
        OrganData.user(deptName + "一", "", dept.getDeptId());
        OrganData.user(deptName + "二", "", dept.getDeptId());

        // The table is saved through the page with countType COUNT, then read back by type id and
        // code, since the response does not give the id.
        admin.post("/stat/table/save?typeId=" + type.getTypeId(), "entity.tableName", "表" + code,
                "entity.tableCode", code, "entity.countType", "COUNT");
        assertEquals(200, admin.getStatus());
        StatTable table = dao.getStatTableByCode(type.getTypeId(), code);
        // The SQL returns one row per user link of the department, each with the deptId and today
        // as time; a COUNT table counts these rows.
        admin.post("/stat/statitem/save?tableId=" + table.getTableId(), "entity.itemName", "人数" + code,
                "entity.itemCode", "cnt_" + code, "entity.dataType", "INTEGER", "entity.sql",
                "select ud.deptId as deptId, current_date as time from PFUSERDEPT ud where ud.deptId = "
                        + dept.getDeptId());
        assertEquals(200, admin.getStatus());
        StatItem item = dao.getStatItemByCode(table.getTableId(), "cnt_" + code);
        // The callers rely on this order: ids[0] type, [1] table, [2] item, [3] area, [4]
        // department.
        return new Integer[]{type.getTypeId(), table.getTableId(), item.getItemId(), area.getDeptId(),
                dept.getDeptId()};
    }

    @Test
    public void archivedDataIsAnsweredPerDeptAndAreaAndTruncated() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        Integer[] ids = statData(admin, "tpa", "统计甲科");
        assertTrue(admin.get("/stat/table?typeId=" + ids[0]).contains("表tpa"));
        assertTrue(admin.get("/stat/statitem?tableId=" + ids[1]).contains("人数tpa"));
        assertTrue(admin.get("/stat/statitem/add?tableId=" + ids[1]).contains("<option value=\"INTEGER\">整数</option>"));

        // createTable must come before archive, which fills the table's data table from the item
        // SQL.
        admin.post("/stat/table/createTable", "tableId", ids[1].toString());
        assertEquals(200, admin.getStatus());
        admin.post("/stat/table/archive", "tableId", ids[1].toString());
        assertEquals(200, admin.getStatus());

        String range = "\"startDate\":\"" + TODAY + "\",\"endDate\":\"" + TODAY + "\"";
        // Asking by department id returns the item values as an array; two users give [2.0].
        String dept = postJson("/stat/get", "{\"typeId\":" + ids[0] + ",\"itemIds\":[" + ids[2] + "],\"deptId\":"
                + ids[4] + "," + range + "}");
        assertTrue(dept, dept.startsWith("200") && dept.replace(" ", "").contains("[2.0]"));
        // An item code is given as the table code, a dot and the item code.
        String area = postJson("/stat/get", "{\"typeCode\":\"tpa\",\"typeId\":" + ids[0] + ",\"itemCodes\":[\"tpa.cnt_tpa\"],"
                + "\"areaId\":" + ids[3] + "," + range + "}");
        assertTrue(area, area.replace(" ", "").contains("[2.0]"));
        // the type may be named by its code alone
        area = postJson("/stat/get", "{\"typeCode\":\"tpa\",\"itemCodes\":[\"tpa.cnt_tpa\"],\"areaId\":" + ids[3] + ","
                + range + "}");
        assertTrue(area, area.replace(" ", "").contains("[2.0]"));
        String depts = postJson("/stat/list_for_depts", "{\"typeId\":" + ids[0] + ",\"itemIds\":[" + ids[2]
                + "],\"deptIds\":[" + ids[4] + "]," + range + "}");
        assertTrue(depts, depts.contains("统计甲科") && depts.contains("2.0"));
        String areas = postJson("/stat/list_for_areas", "{\"typeId\":" + ids[0] + ",\"itemIds\":[" + ids[2]
                + "]," + range + "}");
        assertTrue(areas, areas.contains("地区tpa") && areas.contains("2.0"));

        admin.post("/stat/table/truncate", "tableId", ids[1].toString());
        assertEquals(200, admin.getStatus());
        // Archived rows sit in a table named PFSTATDATA_ followed by the table code in capitals,
        // and after truncate it must be empty.
        List<?> rows = Tools.getBean(StatDao.class).sqlQuery("select * from PFSTATDATA_TPA");
        assertTrue(rows.isEmpty());
    }

    @Test
    public void aTableOrItemCodeInUseIsRefusedInWords() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        Integer[] ids = statData(admin, "tpd", "统计丁科");
        // A second table with the same code under the same type is refused with status 400 and a
        // message naming the code.
        String refused = admin.post("/stat/table/save?typeId=" + ids[0], "entity.tableName", "表tpd二",
                "entity.tableCode", "tpd", "entity.countType", "COUNT");
        assertTrue(refused, admin.getStatus() == 400 && refused.contains("数据表编号“tpd”已被使用"));
        // An item code already used in the same table is refused in the same way.
        refused = admin.post("/stat/statitem/save?tableId=" + ids[1], "entity.itemName", "人数tpd二",
                "entity.itemCode", "cnt_tpd", "entity.dataType", "INTEGER", "entity.sql", "select 1");
        assertTrue(refused, admin.getStatus() == 400 && refused.contains("编码“cnt_tpd”已被使用"));
        // a table changed with its own code is saved
        admin.post("/stat/table/save?typeId=" + ids[0], "entity.tableId", ids[1].toString(), "entity.tableName",
                "表tpd改", "entity.tableCode", "tpd", "entity.countType", "COUNT");
        assertEquals(200, admin.getStatus());
    }

    @Test
    public void anAreaMadeOnTheDeptPageIsReportedAndDeptsOutsideAreasAreArchivedToo() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // The department page must offer the area level.
        assertTrue(admin.get("/deptCrud/add").contains(">地区</option>"));
        // Level 2 under department 1 makes an area, and the next department is then saved under it
        // through /area/deptCrud/save.
        admin.post("/deptCrud/save", "entity.deptName", "地区tpc", "entity.deptLevel", "2", "entity.parentDeptId", "1");
        OrganDao organ = Tools.getBean(OrganDao.class);
        Dept area = organ.oqlQueryFirst("select d from Dept d where d.deptName=:1", "地区tpc");
        admin.post("/area/deptCrud/save", "entity.deptName", "统计丙科", "entity.parentDeptId", area.getDeptId() + "");
        Dept dept = organ.oqlQueryFirst("select d from Dept d where d.deptName=:1", "统计丙科");
        OrganData.user("统计丙科一", "", dept.getDeptId());

        StatDao dao = Tools.getBean(StatDao.class);
        // Type id 2 is taken as one already in the data.
        admin.post("/stat/table/save?typeId=2", "entity.tableName", "表tpc", "entity.tableCode", "tpc",
                "entity.countType", "COUNT");
        StatTable table = dao.getStatTableByCode(2, "tpc");
        // the members of every department, the bureau's (in no area) among them
        admin.post("/stat/statitem/save?tableId=" + table.getTableId(), "entity.itemName", "人数tpc",
                "entity.itemCode", "cnt_tpc", "entity.dataType", "INTEGER", "entity.sql",
                "select ud.deptId as deptId, current_date as time from PFUSERDEPT ud");
        StatItem item = dao.getStatItemByCode(table.getTableId(), "cnt_tpc");
        admin.post("/stat/table/createTable", "tableId", table.getTableId().toString());
        admin.post("/stat/table/archive", "tableId", table.getTableId().toString());
        assertEquals(200, admin.getStatus());

        String areas = postJson("/stat/list_for_areas", "{\"typeId\":2,\"itemIds\":[" + item.getItemId()
                + "],\"startDate\":\"" + TODAY + "\",\"endDate\":\"" + TODAY + "\"}");
        // Area tpc holds one department with one user, so it reports 1.0.
        assertTrue(areas, areas.contains("地区tpc") && areas.contains("1.0"));
    }

    @Test
    public void twoStatItemsOfOneCodeAddedAtOnceGetTwoReportCodes() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        Integer[] ids = statData(admin, "tpi", "统计辛科");
        StatDao dao = Tools.getBean(StatDao.class);
        // The second table tpj gets an item with the same code as cnt_tpi in table tpi, so one
        // type has two items sharing a code.
        admin.post("/stat/table/save?typeId=" + ids[0], "entity.tableName", "表tpj", "entity.tableCode", "tpj",
                "entity.countType", "COUNT");
        Integer other = dao.getStatTableByCode(ids[0], "tpj").getTableId();
        admin.post("/stat/statitem/save?tableId=" + other, "entity.itemName", "人数tpj", "entity.itemCode", "cnt_tpi",
                "entity.dataType", "INTEGER", "entity.sql", "select 1");
        Integer otherItem = dao.getStatItemByCode(other, "cnt_tpi").getItemId();
        admin.post("/stat/report/save?typeId=" + ids[0], "entity.reportName", "月报tpi", "entity.deptId", "1");
        Integer reportId = ((StatReport) dao.oqlQueryFirst("select r from StatReport r where r.reportName=:1",
                "月报tpi")).getReportId();
        // Both items are added in one request, and the report items must still end up with two
        // distinct codes, counted through a HashSet.
        admin.post("/stat/report/addItems", "reportId", reportId.toString(), "statItemIds", ids[2] + "," + otherItem);
        assertEquals(200, admin.getStatus());
        List<Object> codes = dao.oqlQuery("select i.itemCode from ReportItem i where i.reportId=:1", reportId);
        assertEquals(codes.toString(), 2, new HashSet<>(codes).size());
    }

    @Test
    public void reportListsItsItemsDeptsAndAreasWithTheirData() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        Integer[] ids = statData(admin, "tpb", "统计乙科");
        admin.post("/stat/table/createTable", "tableId", ids[1].toString());
        admin.post("/stat/table/archive", "tableId", ids[1].toString());

        admin.post("/stat/report/save?typeId=" + ids[0], "entity.reportName", "月报tpb", "entity.deptId", "1");
        assertEquals(200, admin.getStatus());
        Integer reportId = ((StatReport) Tools.getBean(StatDao.class)
                .oqlQueryFirst("select r from StatReport r where r.reportName=:1", "月报tpb")).getReportId();
        admin.post("/stat/report/addItems", "reportId", reportId.toString(), "statItemIds", ids[2].toString());
        assertEquals(200, admin.getStatus());
        // Areas are added with the same deptIds parameter name as departments, here with the
        // area's id.
        admin.post("/stat/report/addDepts", "reportId", reportId.toString(), "deptIds", ids[4].toString());
        admin.post("/stat/report/addAreas", "reportId", reportId.toString(), "deptIds", ids[3].toString());
        // an expression item's form has no code
        admin.post("/stat/reportitem/save?reportId=" + reportId, "entity.itemName", "双倍tpb",
                "entity.expression", "cnt_tpb*2", "entity.hidden", "false");
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get("/stat/reportitem?reportId=" + reportId).contains("人数tpb"));
        assertTrue(admin.get("/stat/reportdept?reportId=" + reportId).contains("统计乙科"));
        assertTrue(admin.get("/stat/reportarea?reportId=" + reportId).contains("地区tpb"));
        assertTrue(admin.get("/stat/report?typeId=" + ids[0]).contains("月报tpb"));

        String period = "&startDate=" + TODAY + "&endDate=" + TODAY;
        String byDept = admin.get("/stat/report/stat_dept?reportId=" + reportId + period);
        assertEquals(byDept, 200, admin.getStatus());
        // The expression item doubles the count of 2, so the department page must show >4; the
        // area page shows the plain count, >2.
        assertTrue(byDept, byDept.contains("统计乙科") && byDept.contains("双倍tpb") && byDept.contains(">4"));
        String byArea = admin.get("/stat/report/stat_area?reportId=" + reportId + period);
        assertEquals(byArea, 200, admin.getStatus());
        assertTrue(byArea, byArea.contains("地区tpb") && byArea.contains(">2"));

        // a department and an area without data (read as 0) order by the item's header
        Dept empty = OrganData.dept("统计空科", ids[3], 0);
        Dept emptyArea = OrganData.dept("无数据区", 1, 2);
        admin.post("/stat/report/addDepts", "reportId", reportId.toString(), "deptIds", empty.getDeptId().toString());
        admin.post("/stat/report/addAreas", "reportId", reportId.toString(), "deptIds", emptyArea.getDeptId().toString());
        ReportItem item = (ReportItem) Tools.getBean(StatDao.class).oqlQueryFirst(
                "select i from ReportItem i where i.reportId=:1 and i.itemName=:2", reportId, "人数tpb");
        // Each row gives the preview page, the name without data and the name with data.
        String[][] previews = {{"stat_dept", "统计空科", "统计乙科"}, {"stat_area", "无数据区", "地区tpb"}};
        for (String[] preview : previews)
        {
            for (String type : new String[]{"asc", "desc"})
            {
                String list = admin.get("/stat/report/" + preview[0] + "?reportId=" + reportId + period
                        + "&orderBy.name=i_" + item.getItemId() + "&orderBy.type=" + type);
                assertEquals(list, 200, admin.getStatus());
                int none = list.indexOf(preview[1]), some = list.indexOf(preview[2]);
                assertTrue(list, none >= 0 && some >= 0 && (none < some) == type.equals("asc"));
            }
        }
    }

    @Test
    public void itemsOfTwoTablesEachGiveTheirOwnAmountsByDeptAndByArea() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        Integer[] ids = statData(admin, "tpe", "统计戊科");
        admin.post("/stat/table/save?typeId=" + ids[0], "entity.tableName", "表tpf", "entity.tableCode", "tpf",
                "entity.countType", "COUNT");
        StatDao dao = Tools.getBean(StatDao.class);
        Integer other = dao.getStatTableByCode(ids[0], "tpf").getTableId();
        // The SQL returns one fixed row for the department, dated today, with an amount of 5.
        admin.post("/stat/statitem/save?tableId=" + other, "entity.itemName", "用户tpf", "entity.itemCode", "amt_tpf",
                "entity.dataType", "INTEGER", "entity.sql",
                "select " + ids[4] + " as deptId, current_date as time, 5 as amount");
        Integer otherItem = dao.getStatItemByCode(other, "amt_tpf").getItemId();
        for (Integer tableId : new Integer[]{ids[1], other})
        {
            admin.post("/stat/table/createTable", "tableId", tableId.toString());
            admin.post("/stat/table/archive", "tableId", tableId.toString());
        }

        String request = "{\"typeId\":" + ids[0] + ",\"itemIds\":[" + otherItem + "," + ids[2] + "],\"startDate\":\""
                + TODAY + "\",\"endDate\":\"" + TODAY + "\"";
        String depts = postJson("/stat/list_for_depts", request + ",\"deptIds\":[" + ids[4] + "]}");
        // Values come in the order of itemIds, so tpf's 5.0 comes before tpe's count of 2.0.
        assertTrue(depts, depts.replace(" ", "").contains("[5.0,2.0]"));
        String areas = postJson("/stat/list_for_areas", request + "}");
        assertTrue(areas, areas.replace(" ", "").contains("[5.0,2.0]"));
    }

    @Test
    public void aCountTableBeforeOrAfterALatestTableIsSummedOverTheDatesAsked() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        Integer[] ids = statData(admin, "tpg", "统计己科");
        StatDao dao = Tools.getBean(StatDao.class);
        // 累计, 事件更新, 累计, 事件更新: a 累计 table comes after an 事件更新 one whatever the ids' order
        String[] types = {"COUNT", "LATEST", "COUNT", "LATEST"};
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < types.length; i++)
        {
            admin.post("/stat/table/save?typeId=" + ids[0], "entity.tableName", "表tpg" + i, "entity.tableCode",
                    "tpg" + i, "entity.countType", types[i]);
            Integer table = dao.getStatTableByCode(ids[0], "tpg" + i).getTableId();
            admin.post("/stat/statitem/save?tableId=" + table, "entity.itemName", "量tpg" + i, "entity.itemCode",
                    "amt_tpg" + i, "entity.dataType", "INTEGER", "entity.sql", "select " + ids[4] + " as deptId, "
                            + "dateadd(day, -1, current_date) as time, 1 as amount union all select " + ids[4]
                            + " as deptId, current_date as time, 1 as amount");
            admin.post("/stat/table/createTable", "tableId", table.toString());
            admin.post("/stat/table/archive", "tableId", table.toString());
            items.append(i > 0 ? "," : "").append(dao.getStatItemByCode(table, "amt_tpg" + i).getItemId());
        }

        // Yesterday is taken as 86400000 ms, 24 hours, before now.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        String request = "{\"typeId\":" + ids[0] + ",\"itemIds\":[" + items + "],\"startDate\":\"" + yesterday
                + "\",\"endDate\":\"" + TODAY + "\"";
        String dept = postJson("/stat/get", request + ",\"deptId\":" + ids[4] + "}");
        // The values follow the itemIds order, so the pattern is 2,1,2,1 for COUNT, LATEST, COUNT,
        // LATEST.
        assertTrue(dept, dept.replace(" ", "").contains("[2.0,1.0,2.0,1.0]"));
        String depts = postJson("/stat/list_for_depts", request + ",\"deptIds\":[" + ids[4] + "]}");
        assertTrue(depts, depts.replace(" ", "").contains("[2.0,1.0,2.0,1.0]"));
        String areas = postJson("/stat/list_for_areas", request + "}");
        assertTrue(areas, areas.replace(" ", "").contains("[2.0,1.0,2.0,1.0]"));
    }

    @Test
    public void formsAndSelectorsShowTheShippedTypesAndTheAreasUnderTheBureau() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        assertTrue(admin.get("/stat/table").contains("公文统计"));
        String add = admin.get("/stat/table/add?typeId=1");
        // The add form for type 1 must mark the table name as required and carry the type id 1.
        assertTrue(add, add.contains("name=\"entity.tableName\" required") && add.contains("value=\"1\""));

        Dept area = OrganData.dept("统计选区", 1, 2);
        // The report is saved with new$ set and no department.
        admin.post("/stat/report/save?typeId=1", "new$", "true", "entity.reportName", "选区报表");
        Integer reportId = ((StatReport) Tools.getBean(StatDao.class)
                .oqlQueryFirst("select r from StatReport r where r.reportName=:1", "选区报表")).getReportId();
        String report = admin.get("/stat/report/show?key=" + reportId);
        assertTrue(report, report.contains("选择地区") && report.contains("选区报表"));
        String areas = admin.get("/stat/report/selectAreas?reportId=" + reportId);
        // The area selector must offer the area just made as an areaTree choice under its id.
        assertTrue(areas, areas.contains("name=\"areaTree\" value=\"" + area.getDeptId() + "\""));
        assertTrue(admin.get("/stat/report/selectStatItems?reportId=" + reportId + "&typeId=1").contains("公文统计"));
    }

    @Test
    public void aDepartmentAdministratorSavesAReportOfTheDepartmentBelowOnThePageOfHisMenu() throws Exception
    {
        Dept own = OrganData.dept("报表本科", 1, 2);
        Dept below = OrganData.dept("报表下科", own.getDeptId(), 3);
        // The returned client is signed in as the administrator of the department own.
        AppServer.Client browser = OrganData.administrator("报表管理员", "", own.getDeptId());

        // the form opened from the menu's list gives its script the menu for the address of its save
        String form = browser.get("/stat/report/add?menuId$=od_exchange_notify&typeId=1&deptId=" + below.getDeptId());
        // The "$" of menuId$ reaches the form's script percent-encoded, as
        // "menuId%24=od_exchange_notify".
        assertTrue(form, form.contains(",'menuId%24=od_exchange_notify');</script>"));
        // The save address keeps the menu parameter, and a report for the department below his own
        // must save with 200.
        String saved = browser.post("/stat/report/save?menuId$=od_exchange_notify", "new$", "true", "typeId", "1",
                "entity.deptId", below.getDeptId().toString(), "entity.reportName", "下科报表");
        assertEquals(saved, 200, browser.getStatus());
    }
}
