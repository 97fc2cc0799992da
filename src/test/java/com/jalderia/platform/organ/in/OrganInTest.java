/*
 * Exercises the organisation interface from both sides. Outside callers are imitated by raw
 * HttpURLConnection requests carrying userName and password headers. The caller is either a test
 * interface user made by bureau() and granted the shared 机构接口 function, or the shipped user organ.
 * The sync jobs run through the bean container after the INTERFACE_CLIENT settings point at this
 * application, so they read the same interface and store what it returns. Their nextToken settings
 * are cleared for a full read and read back afterwards to resume from. The tests cover paging by
 * nextToken, scope, and whether page-side adds, changes and deletions reach the next read.
 */
package com.jalderia.platform.organ.in;

import com.jalderia.AppServer;
import com.jalderia.in.InterfaceDao;
import com.jalderia.in.InterfaceFunction;
import com.jalderia.in.InterfaceTest;
import com.jalderia.in.InterfaceUser;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.OrganData;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.area.AreaDeptInitTreeJob;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import net.cyan.nest.BeanContainer;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The organisation interface: other systems read the bureau's departments and users (v1 and v2 urls); the sync
 * jobs read them through the interface client (pointed at this application) and store them; user changes are
 * listed and marked handled.
 */
public class OrganInTest
{
    /**
     * The urls of the function as the interface calls reach them (their page form) and the phone right.
     */
    private static final String URLS = "/interface/organ/depts.page,/interface/organ/users.page,"
            + "/interface/organ/user/phone,/interface/v2/organ/depts.page,/interface/v2/organ/incrementusers.page";

    /**
     * A bureau with a user, and an interface user of that bureau granted the organ function (no scope: its own
     * department).
     */
    private static Dept bureau(String name, String loginName) throws Exception
    {
        // Makes the bureau department through OrganData.
        Dept bureau = OrganData.dept(name, 1, 1);
        // The phone is 135 followed by the name's hash modulo 100000000 made positive; e.g. a hash
        // of -123456789 gives 13523456789, so each bureau name yields its own member phone.
        OrganData.user(name + "成员", "135" + Math.abs(name.hashCode() % 100000000), bureau.getDeptId());
        // The interface user belongs to the bureau and has the password that call() sends.
        InterfaceUser user = InterfaceTest.addUser(loginName, "Organ-pass1", bureau.getDeptId());
        AppServer.Client admin = AppServer.admin();
        // The function is made on its page only when none named 机构接口 exists yet, then looked up
        // again for its id; later bureaus reuse it.
        Integer functionId = function();
        if (functionId == null)
        {
            admin.post("/interface/function/save", "entity.functionName", "机构接口", "entity.urls", URLS,
                    "entity.valid", "true");
            functionId = function();
        }
        // The grant is checked by status, so a failed save stops the test before any interface
        // call.
        admin.post("/interface/userfunction/save?userId=" + user.getUserId(), "entity.functionId",
                functionId.toString());
        assertEquals(200, admin.getStatus());
        return bureau;
    }

    /**
     * The organ interface function, the shipped one (one function owns its urls; each interface user is granted it).
     */
    private static Integer function() throws Exception
    {
        // A linear scan by name over all functions, returning null when none matches.
        for (InterfaceFunction f : Tools.getBean(InterfaceDao.class).getFunctions())
        {
            if ("机构接口".equals(f.getFunctionName()))
                return f.getFunctionId();
        }
        return null;
    }

    /**
     * Calls as the other system does: signed with the interface user's headers, at the page form of the url
     * (".page"), where the login check lets header-signed calls in.
     */
    private static String call(String path, String loginName) throws Exception
    {
        // AppServer.url turns the path into the running server's full address.
        HttpURLConnection c = (HttpURLConnection) new URL(AppServer.url(path)).openConnection();
        c.setRequestProperty("userName", loginName);
        c.setRequestProperty("password", "Organ-pass1");
        c.setReadTimeout(20000);
        // For status 400 and up, the error stream is read instead, so a refusal's body comes back
        // as text rather than as an IOException.
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Copies the whole body before decoding it as UTF-8.
        in.transferTo(bytes);
        return bytes.toString("UTF-8");
    }

    /**
     * Calls as the shipped interface user organ, of the top department.
     */
    private static String organ(String path) throws Exception
    {
        // Builds the address as call() does, but with the shipped organ headers and no read
        // timeout.
        HttpURLConnection c = (HttpURLConnection) new URL(AppServer.url(path)).openConnection();
        c.setRequestProperty("userName", "organ");
        c.setRequestProperty("password", "organ123");
        // Unlike call(), this reads only the success stream, so an error status throws from
        // getInputStream.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /**
     * A first sync of all departments and users by the sync job, signed in as organ against this application.
     */
    private static void firstSyncAsOrgan() throws Exception
    {
        // Points the client settings at this server with organ's credentials; both next tokens are
        // emptied so the job starts from the beginning instead of resuming.
        Tools.setConfig("INTERFACE_CLIENT_URL", AppServer.url(""));
        Tools.setConfig("INTERFACE_CLIENT_USERNAME", "organ");
        Tools.setConfig("INTERFACE_CLIENT_PASSWORD", "organ123");
        Tools.setConfig(OrganInterfaceSynService.DEPT_API_NEXT_TOKEN, "");
        Tools.setConfig(OrganInterfaceSynService.USER_API_NEXT_TOKEN, "");
        // Runs the job at once; afterwards the next-token settings hold where the following sync
        // resumes.
        BeanContainer.getContainer().create(OrganInterfaceJob.class).run();
    }

    @Test
    public void bureauDeptsAndUsersAreReadPageByPage() throws Exception
    {
        bureau("接口局甲", "tplat2_organ_a");

        String depts = call("/interface/organ/depts.page?count=10", "tplat2_organ_a");
        // The bureau's interface user reads only its own tree, so the top department 本单位 is
        // absent.
        assertTrue(depts, depts.contains("接口局甲") && !depts.contains("本单位"));
        // With count=1, the first page must carry the bureau's one member.
        String users = call("/interface/organ/users.page?count=1", "tplat2_organ_a");
        assertTrue(users, users.contains("接口局甲成员") && users.contains("135"));
        // The nextToken value is cut from the JSON by a regex and url-encoded before it is sent
        // back; if the field were missing, replaceAll would leave the whole body.
        String token = users.replaceAll("(?s).*\"nextToken\"\\s*:\\s*\"([^\"]*)\".*", "$1");
        String next = call("/interface/organ/users.page?count=1&nextToken=" + URLEncoder.encode(token, "UTF-8"),
                "tplat2_organ_a");
        // The page after the token must not repeat the member.
        assertFalse(next, next.contains("接口局甲成员"));
    }

    @Test
    public void deptsImportedOnTheDeptPageAreLoggedAndRead() throws Exception
    {
        Dept bureau = bureau("接口局丁", "tplat2_organ_d");
        // A one-column sheet: the header in row 0 and one department name in row 1.
        HSSFWorkbook book = new HSSFWorkbook();
        book.createSheet().createRow(0).createCell(0).setCellValue("机构名称");
        book.getSheetAt(0).createRow(1).createCell(0).setCellValue("接口导入科");
        ByteArrayOutputStream sheet = new ByteArrayOutputStream();
        book.write(sheet);
        AppServer.Client admin = AppServer.admin();
        // the other system reads all departments
        Integer userId = Tools.getBean(InterfaceDao.class).getUserByLoginName("tplat2_organ_d").getUserId();
        admin.post("/interface/userfunction/save?userId=" + userId, "entity.userId", userId.toString(),
                "entity.functionId", function().toString(), "entity.scopeId", "-1");
        // The import answers the number of departments imported, so one row gives "1"; parentKey
        // places the new department under the bureau.
        assertEquals("1", admin.upload("/area/deptCrud/imp", "file", Map.of("depts.xls", sheet.toByteArray()),
                "parentKey", bureau.getDeptId().toString()).trim());

        // The Dept operation log must hold an add entry that names the imported department.
        assertTrue(admin.get("/OrgOperationLog/showList?type=Dept").contains("新增部门【名称：接口导入科"));
        // the nightly job numbers the tree, which the interface reads in order
        BeanContainer.getContainer().create(AreaDeptInitTreeJob.class).run();
        // Reads after the job has numbered the tree.
        String depts = call("/interface/organ/depts.page?count=100", "tplat2_organ_d");
        assertTrue(depts, depts.contains("接口导入科"));
    }

    @Test
    public void v2UrlsAnswerTheSameDeptsAndUsers() throws Exception
    {
        bureau("接口局乙", "tplat2_organ_b");

        // The v2 urls are called without count or nextToken.
        assertTrue(call("/interface/v2/organ/depts.page", "tplat2_organ_b").contains("接口局乙"));
        assertTrue(call("/interface/v2/organ/incrementusers.page", "tplat2_organ_b").contains("接口局乙成员"));
    }

    @Test
    public void syncJobsReadTheInterfaceAndStoreItsDeptsAndUsers() throws Exception
    {
        Dept bureau = bureau("接口局丙", "tplat2_organ_c");
        // This time the client signs in as the bureau's interface user rather than organ, and the
        // tokens are not cleared.
        Tools.setConfig("INTERFACE_CLIENT_URL", AppServer.url(""));
        Tools.setConfig("INTERFACE_CLIENT_USERNAME", "tplat2_organ_c");
        Tools.setConfig("INTERFACE_CLIENT_PASSWORD", "Organ-pass1");

        BeanContainer.getContainer().create(OrganInterfaceJob.class).run();

        // Both tokens are set after the job, which shows it read departments and users.
        assertNotNull(Tools.getConfig(OrganInterfaceSynService.DEPT_API_NEXT_TOKEN));
        assertNotNull(Tools.getConfig(OrganInterfaceSynService.USER_API_NEXT_TOKEN));
        OrganDao dao = Tools.getBean(OrganDao.class);
        assertEquals("接口局丙", dao.getDept(bureau.getDeptId()).getDeptName());
        User member = dao.oqlQueryFirst("select u from User u where u.userName=:1", "接口局丙成员");
        // The stored member's first department is the bureau.
        assertEquals(bureau.getDeptId(), dao.getDeptIdsByUserId(member.getUserId()).get(0));

        // Clearing the change job's token makes it read from the start.
        Tools.setConfig(OrganInterfaceChangeSynService.USER_API_NEXT_TOKEN, "");
        BeanContainer.getContainer().create(OrganInterfaceChangeJob.class).run();
        assertNotNull(Tools.getConfig(OrganInterfaceChangeSynService.USER_API_NEXT_TOKEN));
        assertEquals(null, Tools.getBean(OrganApiDao.class).getUserInChange(member.getUserId()));
    }

    @Test
    public void userChangesAreListedAndMarkedHandled() throws Exception
    {
        AppServer.url("/");
        // A change row is stored directly through OrganApiDao with state 0, so it appears in the
        // state=0 list.
        UserInChange change = new UserInChange();
        change.setUserName("调动人员癸");
        change.setUserId(1);
        change.setOldBureauName("旧局");
        change.setNewBureauName("新局");
        change.setState(0);
        change.setChangeTime(new java.util.Date());
        Tools.getBean(OrganApiDao.class).add(change);
        AppServer.Client admin = AppServer.admin();

        String list = admin.get("/organ/in/userchange/showList?state=0");
        assertTrue(list, list.contains("调动人员癸") && list.contains("新局"));
        // setState 1 moves the row to the state=1 list, which shows it as 已处理.
        admin.post("/organ/in/userchange/setState", "changeId", change.getChangeId().toString(), "state", "1");
        assertEquals(200, admin.getStatus());
        String handled = admin.get("/organ/in/userchange/showList?state=1");
        assertTrue(handled, handled.contains("调动人员癸") && handled.contains("已处理"));
    }

    @Test
    public void deptsAndUsersMadeOnThePagesAreServedByUuidToTheUserOfTheDeptAbove() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // Made on the area page rather than through OrganData, so the interface must serve a
        // department that the page's save made.
        admin.post("/area/deptCrud/save", "entity.deptName", "接口页科", "entity.parentDeptId", "1");
        OrganDao dao = Tools.getBean(OrganDao.class);
        Dept dept = dao.oqlQueryFirst("select d from Dept d where d.deptName=:1", "接口页科");
        admin.post("/area/userCrud/save?deptId=" + dept.getDeptId(), "entity.userName", "接口页员", "entity.phone",
                "13722220001", "entity.idCardNo", "440101199001015678", "entity.loginName", "jkyy");
        assertEquals(200, admin.getStatus());
        User user = dao.oqlQueryFirst("select u from User u where u.userName=:1", "接口页员");

        // The interface's deptId is the department's uuid, not its numeric id.
        assertTrue(organ("/interface/organ/depts.page?count=1000").contains("\"deptId\":\"" + dept.getUuid() + "\""));
        String users = organ("/interface/organ/users.page?count=1000");
        // with its order in the department, which the other side reads as a number
        assertTrue(users, users.matches("(?s).*\"userId\":\"" + user.getUuid() + "\"[^}]*\"orderId\":\"\\d+\".*")
                && users.contains(dept.getUuid()));
    }

    @Test
    public void aFirstSyncOfAllDeptsAndUsersAfterADeletionEnds() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // An interface user of department 1 granted scope -1 reads the whole tree.
        InterfaceUser all = InterfaceTest.addUser("tplat2_organ_all", "Organ-pass1", 1);
        admin.post("/interface/userfunction/save?userId=" + all.getUserId(), "entity.functionId",
                function().toString(), "entity.scopeId", "-1");
        admin.post("/area/deptCrud/save", "entity.deptName", "撤销科", "entity.parentDeptId", "1");
        OrganDao dao = Tools.getBean(OrganDao.class);
        Dept dept = dao.oqlQueryFirst("select d from Dept d where d.deptName=:1", "撤销科");
        // The department and the user are each deleted right after being made, before any read.
        admin.post("/area/deptCrud/deleteAll", "keys", dept.getDeptId().toString());
        admin.post("/area/userCrud/save?deptId=1", "entity.userName", "撤销员", "entity.phone", "13722220002",
                "entity.idCardNo", "440101199001014567", "entity.loginName", "cxy");
        User user = dao.oqlQueryFirst("select u from User u where u.userName=:1", "撤销员");
        admin.post("/area/userCrud/deleteAll?deptId=1", "keys", user.getUserId().toString());
        assertEquals(200, admin.getStatus());

        String depts = call("/interface/organ/depts.page?count=1000", "tplat2_organ_all");
        // A read without nextToken must leave out the deleted rows while still listing existing
        // ones.
        assertTrue(depts, depts.contains("本单位") && !depts.contains("撤销科"));
        String users = call("/interface/organ/users.page?count=1000", "tplat2_organ_all");
        assertTrue(users, users.contains("管理员") && !users.contains("撤销员"));
    }

    @Test
    public void aDeptDeletedOnTheAreaPageReachesTheNextSyncAsCancelled() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        admin.post("/area/deptCrud/save", "entity.deptName", "注销同步科", "entity.parentDeptId", "1");
        OrganDao dao = Tools.getBean(OrganDao.class);
        Dept dept = dao.oqlQueryFirst("select d from Dept d where d.deptName=:1", "注销同步科");
        // a sync as the shipped interface user has read the departments
        firstSyncAsOrgan();
        // The token left by the sync is kept so the interface can be read from that point after
        // the delete.
        String token = Tools.getConfig(OrganInterfaceSynService.DEPT_API_NEXT_TOKEN);
        admin.post("/area/deptCrud/deleteAll", "keys", dept.getDeptId().toString());
        assertEquals(200, admin.getStatus());

        String depts = organ("/interface/organ/depts.page?nextToken=" + URLEncoder.encode(token, "UTF-8"));
        // Read from that token, the deleted department comes back with state 1 in its object.
        assertTrue(depts, depts.matches("(?s).*\"deptId\":\"" + dept.getUuid() + "\"[^}]*\"state\":1.*"));
        // the next sync stores it cancelled and keeps its name
        BeanContainer.getContainer().create(OrganInterfaceJob.class).run();
        Dept synced = dao.getDept(dept.getDeptId());
        // The sync stores the department as state 1 without clearing its name.
        assertTrue(synced.getState() == 1 && "注销同步科".equals(synced.getDeptName()));
    }

    @Test
    public void deptsAndUsersAddedChangedOrDeletedOnThePagesReachTheNextSync() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        admin.post("/area/deptCrud/save", "entity.deptName", "改名前同步科", "entity.parentDeptId", "1");
        // This department is made on the plain department page, not the area page, so deletes from
        // both pages are covered.
        admin.post("/deptCrud/save", "new$", "true", "entity.deptName", "机构页删除科", "entity.parentDeptId", "1");
        OrganDao dao = Tools.getBean(OrganDao.class);
        Dept renamed = dao.oqlQueryFirst("select d from Dept d where d.deptName=:1", "改名前同步科");
        Dept deleted = dao.oqlQueryFirst("select d from Dept d where d.deptName=:1", "机构页删除科");
        firstSyncAsOrgan();
        // Both tokens are encoded once here because they go straight into the urls below.
        String deptToken = URLEncoder.encode(Tools.getConfig(OrganInterfaceSynService.DEPT_API_NEXT_TOKEN), "UTF-8");
        String userToken = URLEncoder.encode(Tools.getConfig(OrganInterfaceSynService.USER_API_NEXT_TOKEN), "UTF-8");

        // Changes after the sync: one add, one rename, one delete on the plain page and one user
        // add.
        admin.post("/area/deptCrud/save", "entity.deptName", "新增同步科", "entity.parentDeptId", "1");
        admin.post("/area/deptCrud/save", "entity.deptId", renamed.getDeptId().toString(), "entity.deptName",
                "改名后同步科");
        admin.post("/deptCrud/deleteAll", "keys", deleted.getDeptId().toString());
        admin.post("/area/userCrud/save?deptId=1", "entity.userName", "新增同步员", "entity.phone", "13722220003",
                "entity.idCardNo", "440101199001012222", "entity.loginName", "xztby");
        assertEquals(200, admin.getStatus());

        // Read from the saved token, the result holds the added and renamed departments and the
        // deleted one with state 1.
        String depts = organ("/interface/organ/depts.page?count=1000&nextToken=" + deptToken);
        assertTrue(depts, depts.contains("新增同步科") && depts.contains("改名后同步科")
                && depts.matches("(?s).*\"deptId\":\"" + deleted.getUuid() + "\"[^}]*\"state\":1.*"));
        String users = organ("/interface/organ/users.page?count=1000&nextToken=" + userToken);
        assertTrue(users, users.contains("新增同步员"));
    }

    @Test
    public void shippedInterfaceUserReadsTheBureau() throws Exception
    {
        // With no count or token, the first page read as organ must include the top department.
        HttpURLConnection c = (HttpURLConnection) new URL(AppServer.url("/interface/organ/depts.page")).openConnection();
        c.setRequestProperty("userName", "organ");
        c.setRequestProperty("password", "organ123");
        String depts = new String(c.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(depts, depts.contains("本单位"));
    }
}
