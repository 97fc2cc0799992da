/*
 * Tests the mobile pages, both as admin and as a department user acting as manager. setUp runs
 * once for the class and creates three departments: own, below under own, and another at the top
 * level. It gives a user of own a role there and signs him in as manager. The admin then registers
 * phones 13900009911 to 13900009914, one each for the manager, own, below and another. The user of
 * another with 13900009915 is never registered. The tests check which of these phone numbers each
 * list shows.
 */
package com.jalderia.mo;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.OrganData;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserRole;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The mobile pages: define an app, open mobile use for a user, give the user the app and count the users by
 * department; a department's user, given the role 部门管理员 there, manages the mobile users of his department, and
 * from the menu his role governs (its app, od_exchange_notify) those of the departments below it too.
 */
public class MobileTest
{
    private static AppServer.Client manager;

    private static User other;

    private static Dept below;

    private static Dept another;

    @BeforeClass
    public static void setUp() throws Exception
    {
        Dept own = OrganData.dept("移动甲科", 1, 2);
        below = OrganData.dept("移动甲一科", own.getDeptId(), 3);
        another = OrganData.dept("移动乙科", 1, 2);
        User user = OrganData.user("移动甲员", "13900009911", own.getDeptId());
        // The role row ties the user to his own department with the value 2.
        Tools.getBean(OrganDao.class).add(new UserRole(user.getUserId(), own.getDeptId(), 2));
        manager = OrganData.signIn(user);
        AppServer.Client admin = AppServer.admin();
        // Registers the manager himself as a mobile user, with his phone number.
        admin.post("/mo/moappmanage/save", "entity.userId", user.getUserId().toString(), "entity.phone", "13900009911");
        // Parallel arrays: users[i] is created in depts[i], so 13900009912 goes to own,
        // 13900009913 to below and 13900009914 to another.
        String[][] users = {{"移动甲二员", "13900009912"}, {"移动甲一员", "13900009913"}, {"移动乙员", "13900009914"}};
        Dept[] depts = {own, below, another};
        for (int i = 0; i < users.length; i++)
        {
            User mobile = OrganData.user(users[i][0], users[i][1], depts[i].getDeptId());
            admin.post("/mo/moappmanage/save", "entity.userId", mobile.getUserId().toString(), "entity.phone",
                    users[i][1]);
            assertEquals(200, admin.getStatus());
        }
        // Never registered; the refusal test tries to register this user as the manager.
        other = OrganData.user("移动乙二员", "13900009915", another.getDeptId());
    }

    @Test
    public void appIsGivenToAMobileUserAndUsersAreCounted() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        MoDao dao = Tools.getBean(MoDao.class);

        admin.post("/mo/app/save", "entity.appName", "移动公文tedges", "entity.appCode", "od_tedges");
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get("/mo/app").contains("移动公文tedges"));
        // The save page returns no id, so the app is found by its code.
        Integer appId = null;
        for (MobileApp app : dao.getAllEntities(MobileApp.class))
        {
            if ("od_tedges".equals(app.getAppCode()))
                appId = app.getAppId();
        }

        admin.post("/mo/moappmanage/save", "entity.userId", "1", "entity.phone", "13900009901");
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get("/mo/moappmanage").contains("13900009901"));
        // The mobile user is found by phone number, since the page returns no id.
        MoUser moUser = null;
        for (MoUser u : dao.getAllEntities(MoUser.class))
        {
            if ("13900009901".equals(u.getPhone()))
                moUser = u;
        }

        admin.post("/mo/moappmanage/saveAppIds", "moUserId", moUser.getMoUserId().toString(),
                "appIdList", appId.toString());
        assertEquals(200, admin.getStatus());
        // Reloaded after saveAppIds, so getAppList reflects the saved app.
        moUser = dao.load(MoUser.class, moUser.getMoUserId());
        assertEquals(appId, moUser.getAppList().get(0).getAppId());

        // departments with different numbers of mobile users are each counted
        String stat = admin.get("/mo/user/stat");
        assertEquals(200, admin.getStatus());
        // (?s) lets . span line breaks. The own department's name cell must be followed by a cell
        // holding 2, which matches the manager and 13900009912 registered there.
        assertTrue(stat, stat.matches("(?s).*移动甲科</td>\\s*<td[^>]*>2<.*") && stat.contains("移动乙科"));
    }

    @Test
    public void aDepartmentsUserManagesOnlyItsDepartmentsMobileUsers() throws Exception
    {
        String list = manager.get("/mo/moappmanage/showList");
        // Without a menu, the manager sees his own department's phone but not those of below or
        // another.
        assertTrue(list, list.contains("13900009912") && !list.contains("13900009913") && !list.contains("13900009914"));

        String refused = manager.post("/mo/moappmanage/save", "entity.userId", other.getUserId().toString(),
                "entity.phone", "13900009915");
        // The save is refused with a status of 400 or more, and the admin's list confirms nothing
        // was added.
        assertTrue(refused, manager.getStatus() >= 400);
        assertTrue(!AppServer.admin().get("/mo/moappmanage").contains("13900009915"));
    }

    @Test
    public void aPageOpenedFromAMenuListsTheDepartmentsTheMenuGoverns() throws Exception
    {
        String list = manager.get("/mo/moappmanage/showList?menuId$=od_exchange_notify");
        // From the menu, the manager also sees below, but still not another.
        assertTrue(list, list.contains("13900009913") && !list.contains("13900009914"));
    }

    @Test
    public void theDepartmentFilterListsTheChosenDepartmentAmongThoseTheUserGoverns() throws Exception
    {
        String list = AppServer.admin().get("/mo/moappmanage/showList?deptIds=" + below.getDeptId());
        // The admin's filter on below checks that checkbox and lists only 13900009913.
        assertTrue(list, list.contains("name=\"deptIds\" value=\"" + below.getDeptId() + "\" checked")
                && list.contains("13900009913") && !list.contains("13900009912") && !list.contains("13900009914"));

        // Naming another in deptIds through the menu still does not show its user.
        String outside = manager.get("/mo/moappmanage/showList?menuId$=od_exchange_notify&deptIds="
                + another.getDeptId());
        assertTrue(outside, !outside.contains("13900009914"));
    }

    @Test
    public void theAppsPageOpenedFromAMenuGoesBackToTheMenusList() throws Exception
    {
        // get() throws if no mobile user has this phone.
        MoUser moUser = Tools.getBean(MoDao.class).getAllEntities(MoUser.class).stream()
                .filter(u -> "13900009913".equals(u.getPhone())).findFirst().get();
        // the list's 设置 and the page's 保存 and 返回 keep the menu in their addresses
        assertTrue(manager.get("/mo/mo_app.js").contains("crud$.address(crud$.path('/mo/set/app"));
        String page = manager.get("/mo/set/app?moUserId=" + moUser.getMoUserId() + "&menuId$=od_exchange_notify");
        // The page embeds the menu parameter with $ URL-encoded as %24, and its return link goes
        // through crud$.address.
        assertTrue(page, page.contains(",'menuId%24=od_exchange_notify');</script>")
                && page.contains("location.href = crud$.address(crud$.url)"));
    }
}
