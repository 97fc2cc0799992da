/*
 * Drives the area user page end to end. Departments are saved on the department page, whose save
 * answers the new id as its body. Users are added either by uploading the template user.xls with
 * rows written from index 2 on, or through the user page's save, and the results are checked in a
 * department's list. One test takes an imported user through an init batch, reads the password
 * from the logged SMS and signs in with it. Others check a move between departments, what a
 * department user or administrator sees and saves under a menu id, duplicate and format refusals,
 * and where stations land.
 */
package com.jalderia.platform.organ.area;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.OrganData;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserRole;
import com.jalderia.platform.organ.userinit.UserInitBatch;
import com.jalderia.platform.organ.userinit.UserInitDao;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Users come into the system on the area users page: imported from its template into the departments imported on
 * the department page, listed under their department, and, once initialised, they sign in; a user is moved to
 * another department.
 */
public class AreaUserCrudTest
{
    @Test
    public void importedUsersAreListedUnderTheirDepartmentAndSignInOnceInitialised() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // With new$ true and no parent, the save's body is the new department's id, trimmed for
        // use in later urls.
        String deptId = admin.post("/area/deptCrud/save", "new$", "true", "entity.deptName", "导入科").trim();
        assertEquals(deptId, 200, admin.getStatus());

        // Each row follows the template's columns: name, sex, phone, document type, document
        // number and department path; role 1 goes with the upload as defaultRoleId.
        String tips = importUsers(admin, "/area/userCrud/importUsers", "1", new String[][]{
                {"导入孙", "男", "13711110001", "身份证", "440101199001011234", "导入科"},
                {"导入李", "女", "13711110002", "身份证", "440101199202022345", "导入科"}});
        assertEquals(tips, 200, admin.getStatus());
        // tips is the import's answer text, and none of the failure words may appear in it.
        assertTrue(tips, !tips.contains("导入失败") && !tips.contains("只能是"));
        String list = admin.get("/area/userCrud/showList?deptId=" + deptId);
        // The <td>女</td> check proves the sex cell is shown as imported, not only the names.
        assertTrue(list, list.contains("导入孙") && list.contains("导入李") && list.contains("<td>女</td>"));

        // Looks the imported user up by phone for the init batch below.
        User user = Tools.getBean(OrganDao.class).getUserByPhone("13711110001", null, null);
        UserInitDao dao = Tools.getBean(UserInitDao.class);
        // the first batch's system name is typed in: no batch names one yet
        String form = admin.get("/UserinitBatchCrud/add");
        assertTrue(form, form.contains("<input type=\"text\" name=\"entity.systemName\" value=\"\" list="));
        // The batch template wraps ${password} in text without digits; the digit-stripping below
        // depends on that.
        admin.post("/UserinitBatchCrud/save", "entity.systemName", "办公系统", "entity.batchName", "导入批",
                "entity.template", "初始密码${password}");
        List<UserInitBatch> batches = dao.oqlQuery("select b from UserInitBatch b where b.batchName=:1",
                UserInitBatch.class, "导入批");
        // The save answers nothing used here, so the batch is read back by its unique name.
        String batchId = batches.get(0).getBatchId().toString();
        // batchId goes in the query and the user id in ids; the user must be in the batch before
        // initUsersInfo runs.
        admin.post("/UserInitCrud/addUsersToInit?batchId=" + batchId, "ids", user.getUserId().toString());
        admin.post("/UserinitBatchCrud/initUsersInfo", "batchId", batchId);
        // Keeps only the digits of the first logged message to this phone; since the template's
        // own text has none, what remains is the password.
        String password = dao.oqlQuery("select s.content from SmsLog s where s.phone=:1", "13711110001").get(0)
                .toString().replaceAll("\\D", "");
        // A fresh client with no session signs in, with the phone as the login name.
        AppServer.Client imported = new AppServer.Client();
        imported.post("/login", "loginName", "13711110001", "password", password);
        assertEquals(200, imported.getStatus());
        // Opening the area user page as the new user proves the sign-in gave a working session.
        imported.get("/area/userCrud");
        assertEquals(200, imported.getStatus());
    }

    @Test
    public void usersImportWithTheTemplatesExamplePath() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // The example path is cut from the first cell's text: what follows 如 up to the next
        // full-width comma.
        HSSFWorkbook template = new HSSFWorkbook(new FileInputStream("src/main/webapp/temp/organ/user.xls"));
        String path = template.getSheetAt(0).getRow(0).getCell(0).getStringCellValue()
                .replaceAll(".*如 ([^，]+)，.*", "$1");
        // the path's departments made on the department page; the top department, 本单位, is there
        String deptId = "1";
        // Each name on the path becomes a child of the one before, so deptId ends as the deepest;
        // e.g. 本单位/A/B makes A under 1 and B under A, leaving B's id.
        for (String name : path.split("/"))
        {
            if (!"本单位".equals(name))
                deptId = admin.post("/area/deptCrud/save", "new$", "true", "entity.deptName", name,
                        "entity.parentDeptId", deptId).trim();
        }
        // This row uses the values male and IDENTIFICATION instead of the Chinese labels, with the
        // full path as the department.
        String[] user = {"模板周", "male", "13711110003", "IDENTIFICATION", "440101199001013333", path};
        // Index 2 is the first data row, as in importUsers; rows 0 and 1 stay as the template has
        // them.
        Row row = template.getSheetAt(0).createRow(2);
        for (int j = 0; j < user.length; j++)
            row.createCell(j).setCellValue(user[j]);
        ByteArrayOutputStream sheet = new ByteArrayOutputStream();
        template.write(sheet);
        String tips = admin.upload("/area/userCrud/importUsers", "file", Map.of("users.xls", sheet.toByteArray()),
                "defaultRoleId", "1");
        // Success is judged by the deepest department's list; tips only serves as the failure
        // message.
        assertTrue(tips, admin.get("/area/userCrud/showList?deptId=" + deptId).contains("模板周"));
    }

    @Test
    public void aUserIsMovedToAnotherDepartment() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // Two top departments are made, and their ids are the save bodies.
        String from = admin.post("/area/deptCrud/save", "new$", "true", "entity.deptName", "迁出科").trim();
        String to = admin.post("/area/deptCrud/save", "new$", "true", "entity.deptName", "迁入科").trim();
        admin.post("/area/userCrud/save", "deptId", from, "new$", "true", "entity.userName", "迁移周",
                "entity.phone", "13711110004", "entity.idCardNo", "440101199001013456", "defaultRoleId", "2");
        User user = Tools.getBean(OrganDao.class).getUserByPhone("13711110004", null, null);

        // Saving the existing user without new$, with userDeptIds set to the target, moves the
        // user; from stays as the page's deptId.
        admin.post("/area/userCrud/save", "deptId", from, "entity.userId", user.getUserId().toString(),
                "userDeptIds", to, "defaultRoleId", "2");
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get("/area/userCrud/showList?deptId=" + to).contains("迁移周"));
        // The old department must no longer list the user, so the move replaces the membership
        // instead of adding one.
        assertFalse(admin.get("/area/userCrud/showList?deptId=" + from).contains("迁移周"));
    }

    @Test
    public void aDepartmentsUserListsOnlyItsDepartmentsUsers() throws Exception
    {
        Dept own = OrganData.dept("列表本科", 1, 2);
        Dept other = OrganData.dept("列表他科", 1, 2);
        OrganData.user("列表他员", "13711110102", other.getDeptId());
        // OrganData.signIn gives a client signed in as the plain user of 列表本科.
        AppServer.Client user = OrganData.signIn(OrganData.user("列表本员", "13711110101", own.getDeptId()));

        String list = user.get("/area/userCrud/showList");
        // With no deptId the list is limited to the user's own department: neither the other
        // department's user nor any name containing 管理员 may appear.
        assertTrue(list, list.contains("列表本员") && !list.contains("列表他员") && !list.contains("管理员"));
    }

    @Test
    public void aDepartmentAdministratorSavesAUserOfTheDepartmentBelowOnThePageOfHisMenu() throws Exception
    {
        Dept own = OrganData.dept("菜单本科", 1, 2);
        Dept below = OrganData.dept("菜单下科", own.getDeptId(), 3);
        User manager = OrganData.user("菜单管理员", "13711110201", own.getDeptId());
        OrganDao dao = Tools.getBean(OrganDao.class);
        // Role 2 in the manager's department is granted through the DAO before sign-in.
        dao.add(new UserRole(manager.getUserId(), own.getDeptId(), 2));
        String userId = OrganData.user("菜单下员", "13711110202", below.getDeptId()).getUserId().toString();
        AppServer.Client browser = OrganData.signIn(manager);

        // the form opened from the menu's list keeps the menu for its save
        String form = browser.get("/area/userCrud/show?menuId$=od_exchange_notify&key=" + userId);
        assertTrue(form, form.contains("name=\"menuId$\" value=\"od_exchange_notify\""));
        // menuId$ is posted back with the save, as the form carried it; the user belongs to the
        // department below the manager's.
        String saved = browser.post("/area/userCrud/save", "menuId$", "od_exchange_notify", "entity.userId", userId,
                "entity.officePhone", "020-87654321", "entity.idCardNo", "440101199001017890");
        assertEquals(saved, 200, browser.getStatus());
        // The stored office phone is read back through OrganDao, not from the page.
        assertEquals("020-87654321", dao.getUser(Integer.valueOf(userId)).getOfficePhone());
    }

    @Test
    public void aDepartmentAdministratorImportsUsersOfTheDepartmentBelowOnThePageOfHisMenu() throws Exception
    {
        Dept own = OrganData.dept("导入本科", 1, 2);
        Dept below = OrganData.dept("导入下科", own.getDeptId(), 3);
        AppServer.Client browser = OrganData.administrator("导入管理员", "13711110301", own.getDeptId());

        // the page opened from the menu gives its script the menu for the address of each of its requests
        String page = browser.get("/area/userCrud?menuId$=od_exchange_notify");
        // The $ of the parameter name appears url-encoded as %24 in the script's argument.
        assertTrue(page, page.contains(",'menuId%24=od_exchange_notify');</script>"));
        // The shared crud.js is checked for the call that builds each request url.
        assertTrue(browser.get("/net/cyan/crud/view/crud.js").contains("var url = crud$.address("));
        // The department path starts at the administrator's own department, and the menu id rides
        // in the upload address.
        String tips = importUsers(browser, "/area/userCrud/importUsers?menuId$=od_exchange_notify", "1",
                new String[][]{{"导入下员", "男", "13711110302", "身份证", "440101199001019999", "导入本科/导入下科"}});
        assertTrue(tips, browser.get("/area/userCrud/showList?menuId$=od_exchange_notify&deptId="
                + below.getDeptId()).contains("导入下员"));
    }

    @Test
    public void aUserWithAnotherUsersPhoneOrIdNumberOrAnInvalidIdNumberIsRefused() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String deptId = admin.post("/area/deptCrud/save", "new$", "true", "entity.deptName", "校验科").trim();
        // The first user takes the phone and document number that the later saves each reuse.
        admin.post("/area/userCrud/save", "deptId", deptId, "new$", "true", "entity.userName", "校验甲",
                "entity.phone", "13711110005", "entity.idCardType", "IDENTIFICATION",
                "entity.idCardNo", "440101199001015555", "defaultRoleId", "2");
        assertEquals(200, admin.getStatus());

        String samePhone = admin.post("/area/userCrud/save", "deptId", deptId, "new$", "true", "entity.userName",
                "校验乙", "entity.phone", "13711110005", "entity.idCardNo", "440101199001016666");
        // The refusal is the whole response body, so the exact text is compared.
        assertEquals(samePhone, "手机号码13711110005已被其他用户使用", samePhone);
        String sameId = admin.post("/area/userCrud/save", "deptId", deptId, "new$", "true", "entity.userName",
                "校验乙", "entity.phone", "13711110006", "entity.idCardNo", "440101199001015555");
        assertEquals(sameId, "证件号码440101199001015555已被其他用户使用", sameId);
        // month13 names a document number whose month digits are 13, which the format check
        // refuses.
        String month13 = admin.post("/area/userCrud/save", "deptId", deptId, "new$", "true", "entity.userName",
                "校验乙", "entity.phone", "13711110006", "entity.idCardType", "IDENTIFICATION",
                "entity.idCardNo", "440101199013016666");
        assertEquals(month13, "证件号码“440101199013016666”的格式不正确", month13);
        // None of the refused saves may have stored 校验乙.
        assertFalse(admin.get("/area/userCrud/showList?deptId=" + deptId).contains("校验乙"));

        // the import refuses the same rows with the same words, and a phone of the wrong pattern by its rule
        String tips = importUsers(admin, "/area/userCrud/importUsers", "2", new String[][]{
                {"导入丙", "男", "13711110005", "身份证", "440101199001017777", "校验科"},
                {"导入丁", "男", "13711110007", "身份证", "440101199013017777", "校验科"},
                {"导入戊", "男", "1371111", "身份证", "440101199001018888", "校验科"}});
        // The three rows are a reused phone, a month-13 number and a seven-digit phone; all three
        // messages come back together in one tips text.
        assertTrue(tips, tips.contains("手机号码13711110005已被其他用户使用")
                && tips.contains("证件号码“440101199013017777”的格式不正确") && tips.contains("手机号码格式不正确"));
        // 导入丙 must not be listed, so a refused row is not stored.
        assertFalse(admin.get("/area/userCrud/showList?deptId=" + deptId).contains("导入丙"));
    }

    @Test
    public void stationsOfTheSecondDepartmentGoToIt() throws Exception
    {
        OrganData.dept("岗位甲科", 1, 2);
        Dept second = OrganData.dept("岗位乙科", 1, 2);
        // The seventh column holds the stations by department, separated by ';' like the
        // departments: empty for 岗位甲科 and 收发员 for 岗位乙科.
        String tips = importUsers(AppServer.admin(), "/area/userCrud/importUsers", "1", new String[][]{
                {"岗位员", "男", "13711110401", "身份证", "440101199001014444", "岗位甲科;岗位乙科", ";收发员"}});
        // Reads the deptId of each station that belongs to the user with this phone.
        List<?> depts = Tools.getBean(OrganDao.class).oqlQuery(
                "select s.deptId from UserStation s, User u where s.userId=u.userId and u.phone=:1", "13711110401");
        // Exactly one station, in the second department; the empty first slot adds none.
        assertEquals(tips, List.of(second.getDeptId()), depts);
    }

    /**
     * Imports the rows into the user template's sheet at the address, the role given; answers its tips.
     */
    private static String importUsers(AppServer.Client admin, String path, String roleId, String[][] users)
            throws Exception
    {
        // Each call loads a fresh copy of the template from the webapp source tree, by a path
        // relative to the working directory.
        HSSFWorkbook template = new HSSFWorkbook(new FileInputStream("src/main/webapp/temp/organ/user.xls"));
        for (int i = 0; i < users.length; i++)
        {
            // Data rows start at index 2: i=0 writes row 2 and i=1 writes row 3.
            Row row = template.getSheetAt(0).createRow(i + 2);
            for (int j = 0; j < users[i].length; j++)
                row.createCell(j).setCellValue(users[i][j]);
        }
        ByteArrayOutputStream sheet = new ByteArrayOutputStream();
        template.write(sheet);
        // The workbook is uploaded as users.xls under the file field, with defaultRoleId as a
        // plain form field; the response body is returned as the tips.
        return admin.upload(path, "file", Map.of("users.xls", sheet.toByteArray()), "defaultRoleId", roleId);
    }
}
