package com.jalderia.oa.superquery;

import com.jalderia.AppServer;
import com.jalderia.im.entitys.ImUserConfig;
import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.ods.flow.OdFlowTestData;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserDept;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The search over everything: a search of the menus answers the search page with the trimmed condition and
 * the menus found, and a user found shows with his head image; a search of the users lists the active users whose
 * name or login name holds the condition, ordered by the first of their active departments; the administrator finds
 * the documents sent, received and of the departments.
 */
public class SuperQueryTest
{
    @Test
    public void menusAreSearchedAndUsersShowTheirHeadImage() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // The condition is " Mail " with spaces, and the page echoes it back trimmed as "Mail".
        String page = admin.get("/oa/superquery/turnToSearch?searchType=MENU&query=true&condition=%20Mail%20");
        assertEquals(page, 200, admin.getStatus());
        assertTrue(page, page.contains("value=\"Mail\"") && page.contains("\"MENU\":{"));

        ImUserConfig config = new ImUserConfig();
        config.setUserId(1);
        // The bytes are not a real image. The photo address returns them exactly as they were
        // stored.
        config.setHeadImg("GIF89a-head".getBytes(StandardCharsets.UTF_8));
        Tools.getBean(SuperQueryDao.class).save(config);
        assertEquals("GIF89a-head", admin.get("/oa/superquery/1/photo"));
    }

    @Test
    public void documentsSentAndReceivedAreFoundByTheirTitle() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        OdFlowStartContext flow = OdFlowTestData.start(OdFlowTestData.business("综合查询发文", "tsqdoc"), "tsqdoc",
                "综合查询公文tsqdoc");
        Integer deptId = OdFlowTestData.dept("综合查询收文单位").getDeptId();
        OdFlowTestData.send(flow, deptId);

        String page = admin.get("/oa/superquery/turnToSearch?searchType=DOCUMENT&query=true&condition=tsqdoc");
        assertEquals(page, 200, admin.getStatus());
        // Only the one sent document carries "tsqdoc" in its title.
        assertTrue(page, page.contains("\"value\":\"SEND\",\"count\":1"));
        // a document of the top department, started and saved through its pages
        String url = admin.post("/ods/macro/start/start", "businessTag", "fw", "deptId", "1");
        admin.post("/ods/flow/send/save", "stepId", url.replaceAll(".*stepId=(\\d+).*", "$1"), "main.标题",
                "综合查询部门公文tsqdoc");
        assertEquals(200, admin.getStatus());
        // the administrator governs every department: the receives and the departments' documents are found too
        page = admin.get("/oa/superquery/turnToSearch?searchType=DOCUMENT&query=true&docQueryType=RECEIVE" +
                "&condition=tsqdoc");
        assertTrue(page, page.contains("\"value\":\"RECEIVE\",\"count\":1") && page.contains("\"auth\":true"));
        page = admin.get("/oa/superquery/turnToSearch?searchType=DOCUMENT&query=true&docQueryType=DEPT" +
                "&condition=tsqdoc");
        assertTrue(page, page.contains("\"value\":\"DEPT\",\"count\":1") && page.contains("\"auth\":true"));
    }

    @Test
    public void usersAreSearchedAndOrderedByTheirFirstActiveDept() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        SuperQueryDao dao = Tools.getBean(SuperQueryDao.class);
        // B's first active dept (5000) comes before A's (5500); C's cancelled dept (100) does not count
        dept(dao, 9501, 5500, 0);
        dept(dao, 9502, 5000, 0);
        dept(dao, 9503, 6000, 0);
        dept(dao, 9504, 100, 1);
        dept(dao, 9505, 7000, 0);
        user(dao, 9501, "tsqordA", 9501);
        user(dao, 9502, "tsqordB", 9502, 9503);
        // With C's department 100 cancelled, C's first active department is 7000. The order is
        // therefore B (5000), A (5500), C (7000).
        user(dao, 9503, "tsqordC", 9504, 9505);

        // An upper-case condition padded with spaces still finds the lower-case "tsqord" users.
        String page = admin.get("/oa/superquery/turnToSearch?searchType=USER&query=true&condition=%20TSQORD%20");
        assertEquals(page, 200, admin.getStatus());
        assertTrue(page, page.contains("\"userName\":\"tsqordB\""));
        // The first page holds two of the three users, so the first two in order are B and A.
        dao.setPageNo(1);
        dao.setPageSize(2);
        // getUsers takes a LIKE pattern with the wildcards already added.
        List<String> names = dao.getUsers("%tsqord%", null).stream().map(User::getUserName)
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("tsqordB", "tsqordA"), names);
        // The total counts all three matches, not just the two on the page.
        assertEquals(3, dao.getTotalCount());
    }

    /**
     * leftValue sets a department's place in the order, and state 1 marks it as cancelled.
     */
    private static void dept(SuperQueryDao dao, int id, int leftValue, int state) throws Exception
    {
        Dept dept = new Dept();
        dept.setDeptId(id);
        dept.setDeptName("tsq" + id);
        dept.setParentDeptId(1);
        dept.setLeftValue(leftValue);
        dept.setState((byte) state);
        dao.save(dept);
    }

    /**
     * Stores the user with his name lower-cased as the login name, and adds one UserDept row for
     * each department given.
     */
    private static void user(SuperQueryDao dao, int id, String name, int... deptIds) throws Exception
    {
        User user = new User();
        user.setUserId(id);
        user.setUserName(name);
        user.setLoginName(name.toLowerCase());
        user.setState((byte) 0);
        dao.save(user);
        for (int deptId : deptIds)
        {
            UserDept userDept = new UserDept();
            userDept.setUserId(id);
            userDept.setDeptId(deptId);
            dao.save(userDept);
        }
    }
}
