/*
 * Drives the organisation pages over HTTP as the admin client. Each test builds its own
 * departments and users through OrganData or OrganDao, calls one page's address, then checks the
 * status and the returned HTML; for writes it also re-reads the page or the DAO. The tests share
 * no fields and use unique names and phone numbers, so rows left by other tests do not match their
 * substring checks. The client keeps only the last response's status, so each status check must
 * come straight after the call it checks.
 */
package com.jalderia.platform.organ;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.net.URLEncoder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The organisation pages: department mappings, user and department selectors, user lists, user properties,
 * role members and the global user order.
 */
public class OrganTest
{
    /**
     * URL-encodes query values as UTF-8 so the Chinese keywords reach the server intact; the tests
     * that pass only numeric ids skip it.
     */
    private static String enc(String s) throws Exception
    {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void deptMapsAreSavedAndFilteredBySourceDept() throws Exception
    {
        Dept from = OrganData.dept("映射原部门", 1, 1);
        Dept to = OrganData.dept("映射新部门", 1, 1);
        AppServer.Client admin = AppServer.admin();

        // Both ids come from freshly made departments, so the saved mapping is the only one whose
        // source is from.
        admin.post("/deptmap/save", "entity.fromDeptId", from.getDeptId().toString(),
                "entity.toDeptId", to.getDeptId().toString());
        assertEquals(200, admin.getStatus());

        String list = admin.get("/deptmap/showList?deptId=" + from.getDeptId());
        assertEquals(200, admin.getStatus());
        assertTrue(list, list.contains("<td>映射原部门") && list.contains("<td>映射新部门"));
        // Listing by the target department must not show the row, which proves the list filters on
        // the source department and not on either end.
        String other = admin.get("/deptmap/showList?deptId=" + to.getDeptId());
        assertFalse(other, other.contains("<td>映射新部门"));

        // 删除 takes the checked rows
        String key = list.replaceAll("(?s).*name=\"keys\" value=\"(\\d+)\".*", "$1");
        // The key is the value of the last keys checkbox on the page, because the greedy (?s).*
        // skips any earlier ones; with one mapping for this source, that is the row just saved. If
        // no checkbox matched, replaceAll would leave the whole page as the key.
        admin.post("/deptmap/deleteAll", "keys", key);
        assertEquals(200, admin.getStatus());
        // Re-reading the source's list after deleteAll confirms the row is gone, not only that the
        // request answered 200.
        assertFalse(admin.get("/deptmap/showList?deptId=" + from.getDeptId()).contains("<td>映射新部门"));
    }

    @Test
    public void userSelectorListsAndFindsUsersOfADept() throws Exception
    {
        Dept dept = OrganData.dept("选择器部门", 1, 1);
        OrganData.user("选择器甲", "13900000001", dept.getDeptId());
        AppServer.Client admin = AppServer.admin();
        // Selector actions are addressed by the page class's package path, with the method name
        // appended.
        String url = "/com/jalderia/platform/organ/PageUserSelector";

        String items = admin.get(url + "/getItems?deptId=" + dept.getDeptId());
        assertEquals(items, 200, admin.getStatus());
        assertTrue(items, items.contains("选择器甲"));
        // The keyword is a prefix shared by the user's and the department's names; the result must
        // show both, so a match carries the user's department with it.
        String found = admin.get(url + "/queryItems?keyword=" + enc("选择器"));
        assertTrue(found, found.contains("选择器甲") && found.contains("选择器部门"));
    }

    @Test
    public void singleDeptSelectShowsTheTreeFromTheRoot() throws Exception
    {
        Dept dept = OrganData.dept("单选部门", 1, 1);
        AppServer.Client admin = AppServer.admin();

        // rootId is the new department itself, so the tree drawn from that root must at least
        // contain its name.
        String page = admin.get("/singledeptselect?rootId=" + dept.getDeptId());
        assertEquals(page, 200, admin.getStatus());
        assertTrue(page, page.contains("单选部门"));
    }

    @Test
    public void userDeptQueryListsUsersWithTheirDepts() throws Exception
    {
        Dept dept = OrganData.dept("通讯部门", 1, 1);
        OrganData.user("通讯员乙", "13900000002", dept.getDeptId());
        AppServer.Client admin = AppServer.admin();

        // The partial name 通讯员 matches 通讯员乙; the row must also carry the department name and the
        // phone given at creation.
        String list = admin.get("/UserDeptQuery/showList?userName=" + enc("通讯员"));
        assertEquals(200, admin.getStatus());
        assertTrue(list, list.contains("通讯员乙") && list.contains("通讯部门") && list.contains("13900000002"));
    }

    @Test
    public void userPropertiesAreKeptForTheSignedInUser() throws Exception
    {
        AppServer.Client admin = AppServer.admin();

        // The value is posted and then read back by the same signed-in client.
        admin.post("/userProperty", "propertyName", "skin", "propertyValue", "blue");
        assertEquals(200, admin.getStatus());
        String value = admin.get("/userProperty?propertyName=skin");
        assertEquals(200, admin.getStatus());
        assertTrue(value, value.contains("blue"));
    }

    @Test
    public void userQuery2FindsLiveUsersByPhone() throws Exception
    {
        Dept dept = OrganData.dept("查询部门", 1, 1);
        OrganData.user("查询丙", "13911112222", dept.getDeptId());
        // Both users share one phone, and the second is stored with state 1 through
        // OrganDao.update, so only the first may be listed.
        User gone = OrganData.user("查询丁", "13911112222", dept.getDeptId());
        gone.setState((byte) 1);
        Tools.getBean(OrganDao.class).update(gone);
        AppServer.Client admin = AppServer.admin();

        // Both deptId and phone filter the query; the phone alone would match the state-1 user
        // too, whose absence is asserted below.
        String list = admin.get("/UserQuery2/showList?deptId=" + dept.getDeptId() + "&phone=13911112222");
        assertEquals(list, 200, admin.getStatus());
        assertTrue(list, list.contains("查询丙"));
        assertFalse(list, list.contains("查询丁"));
    }

    @Test
    public void configuredRoleGetsMembersAddedListedAndRemoved() throws Exception
    {
        Dept dept = OrganData.dept("角色部门", 1, 1);
        User user = OrganData.user("角色戊", "13900000005", dept.getDeptId());
        // A fresh role is made and its id written to the USERROLEMAINTAIN_ROLEID setting before
        // any request, so the maintain page adds to and removes from this role.
        Role role = new Role();
        role.setRoleName("维护角色");
        role.setType(RoleType.role);
        role.setDeptId(1);
        Tools.getBean(OrganDao.class).add(role);
        Tools.setConfig("USERROLEMAINTAIN_ROLEID", role.getRoleId().toString());
        AppServer.Client admin = AppServer.admin();

        // Only the user id is posted; the lookup below finds the UserRole under the user's
        // department, so the server supplies the department.
        admin.post("/UserRoleMaintain/addUserToRole", "userIds", user.getUserId().toString());
        assertEquals(200, admin.getStatus());
        OrganDao dao = Tools.getBean(OrganDao.class);
        assertNotNull(dao.load(UserRole.class, user.getUserId(), dept.getDeptId(), role.getRoleId()));
        String list = admin.get("/UserRoleMaintain/showList?userName=" + enc("角色戊"));
        assertTrue(list, list.contains("角色戊") && list.contains("维护角色"));

        // The delete key joins user id, department id and role id with underscores, the same
        // triple the UserRole lookup uses; e.g. user 12 in department 5 with role 7 gives 12_5_7.
        admin.post("/UserRoleMaintain/deleteAll", "keys",
                user.getUserId() + "_" + dept.getDeptId() + "_" + role.getRoleId());
        assertEquals(200, admin.getStatus());
        // assertNull after deleteAll proves the stored row itself was removed.
        assertNull(dao.load(UserRole.class, user.getUserId(), dept.getDeptId(), role.getRoleId()));
    }

    @Test
    public void usersAddedToTheSortGetConsecutiveOrders() throws Exception
    {
        Dept dept = OrganData.dept("排序部门", 1, 1);
        User a = OrganData.user("排序己", "13900000006", dept.getDeptId());
        User b = OrganData.user("排序庚", "13900000007", dept.getDeptId());
        AppServer.Client admin = AppServer.admin();

        // Both ids go in one request, comma-separated, a before b.
        admin.post("/UserSort/addUsers", "userIds", a.getUserId() + "," + b.getUserId());
        assertEquals(200, admin.getStatus());
        OrganDao dao = Tools.getBean(OrganDao.class);
        // The orders must be consecutive: if a gets 40, b must get 41, so the page numbers users
        // in the order they were sent.
        assertEquals(dao.getUserSort(a.getUserId()).getOrderId() + 1, (int) dao.getUserSort(b.getUserId()).getOrderId());
        String list = admin.get("/UserSort/showList?userName=" + enc("排序"));
        // The HTML order of the names checks the list is sorted by that order; the >= 0 guard
        // stops a missing first name from passing as -1.
        assertTrue(list, list.indexOf("排序己") >= 0 && list.indexOf("排序己") < list.indexOf("排序庚"));
    }

    @Test
    public void userQuery2FindsUsersByNameAndTheShippedRoleIsMaintained() throws Exception
    {
        Dept dept = OrganData.dept("姓名部门", 1, 1);
        OrganData.user("姓名甲", "13911113333", dept.getDeptId());
        OrganData.user("别名乙", "13911113334", dept.getDeptId());
        AppServer.Client admin = AppServer.admin();

        // The name filter 姓名 matches 姓名甲 but not 别名乙, though both are in the same department.
        String list = admin.get("/UserQuery2/showList?deptId=" + dept.getDeptId() + "&userName=" + enc("姓名"));
        assertTrue(list, list.contains("姓名甲") && !list.contains("别名乙"));
        // For the maintain page's main view, only the status is checked.
        admin.get("/UserRoleMaintain");
        assertEquals(200, admin.getStatus());
    }
}
