/*
 * Exercises the user-state actions over HTTP as the administrator and checks what is stored
 * through UserStateDao. initUserstate is posted before the first update. The JSON it answers
 * carries the state's display name and counts such as deptCountLeave. One test reads that count
 * before and after setting user 1 to LEAVE, to see it rise by one. Other tests add users and
 * department members directly through the DAO or through the area user pages. They then check that
 * the department and leader pages list those users with edit links of the form
 * editOtherState/TYPE-userId.
 */
package com.jalderia.oa.state;

import com.jalderia.AppServer;
import com.jalderia.oa.state.dao.UserStateDao;
import com.jalderia.oa.state.entity.UserState;
import com.jalderia.oa.state.entity.UserStateType;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserDept;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Where people are: the signed-in user sets a state, a manager sets another user's, and the department's and
 * the leaders' pages list the states.
 */
public class StateTest
{
    @Test
    public void userSetsOwnStateAndAnotherUsersState() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // Posted once before any update. Its answer is not used here.
        admin.post("/oa/login/initUserstate");

        String answer = admin.post("/oa/updateState", "userStateType", "MEETING", "remark", "去开会",
                "endTime", "2030-01-01 12:00");
        assertTrue(answer, answer.contains("更新成功"));
        // The state is then read back, and its JSON gives the display name 会议 for MEETING.
        String state = admin.post("/oa/login/initUserstate");
        assertTrue(state, state.contains("\"state\":\"会议\""));
        assertFalse(state, state.contains("\"leaderCountLeave\":null"));
        // The regex matches the whole answer and keeps only the digits after deptCountLeave. For
        // example, ...,"deptCountLeave":3,... gives 3. The count is taken while user 1 is still in
        // MEETING.
        int onLeave = Integer.parseInt(state.replaceAll(".*\"deptCountLeave\":(\\d+).*", "$1"));

        // The edit link packs the current type and the user id as TYPE-id, here MEETING for user
        // 1, and the form must echo the type.
        assertTrue(admin.get("/oa/editOtherState/MEETING-1").contains("MEETING"));
        admin.post("/oa/updateOtherState", "userStateType", "LEAVE", "remark", "休假", "entityId", "1",
                "endTime", "2030-01-02 12:00");
        // The update is checked in storage as well as on the page: both the type and the remark
        // must have been saved.
        UserState stored = Tools.getBean(UserStateDao.class).loadByUserId(1);
        assertEquals(UserStateType.LEAVE, stored.getUserStateType());
        assertEquals("休假", stored.getRemark());
        // User 1 moved from MEETING to LEAVE, so the department's leave count must rise by exactly
        // one, for example from 3 to 4.
        assertTrue(admin.post("/oa/login/initUserstate").contains("\"deptCountLeave\":" + (onLeave + 1)));
    }

    @Test
    public void aUsersStateIsStoredFromTheFirstEdit() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        UserStateDao dao = Tools.getBean(UserStateDao.class);
        User user = new User();
        user.setUserId(9923007);
        user.setUserName("状态新人");
        user.setLoginName("tstate_new");
        user.setState((byte) 0);
        // The user and his membership of department 1 are added with no state row. The department
        // page must still link him for editing, with WORKING as his type.
        dao.add(user);
        dao.add(new UserDept(9923007, 1));
        assertTrue(admin.get("/oa/deptUser/goto?rootDeptId=1").contains("/oa/editOtherState/WORKING-9923007"));

        String answer = admin.post("/oa/updateOtherState", "userStateType", "BUSY", "remark", "首次设置",
                "entityId", "9923007", "endTime", "2030-01-01 12:00");
        assertTrue(answer, answer.contains("更新成功"));
        // Finding the remark shows that updateOtherState created a row for a user who had none.
        assertEquals("首次设置", dao.loadByUserId(9923007).getRemark());
    }

    @Test
    public void departmentPageListsItsUsersStates() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        admin.post("/oa/login/initUserstate");
        // endTime is given here as a date without a time.
        admin.post("/oa/updateState", "userStateType", "OUTWORK", "remark", "部门外勤", "endTime", "2030-01-01");

        String list = admin.get("/oa/deptUser/goto?rootDeptId=1");
        assertEquals(200, admin.getStatus());
        // The page for department 1 must show the administrator, the label 本单位 and the remark just
        // set.
        assertTrue(list, list.contains("管理员") && list.contains("本单位") && list.contains("部门外勤"));
    }

    @Test
    public void leadersPageListsTheDepartmentLeaders() throws Exception
    {
        // a user given the shipped role 部门领导 on the area users page
        AppServer.Client admin = AppServer.admin();
        // The role is looked up by department 1 and its name. If it is absent, roleId is null and
        // toString below throws.
        Integer roleId = Tools.getBean(UserStateDao.class).selectRoleId(1, "部门领导");
        admin.post("/area/userCrud/save", "deptId", "1", "new$", "true", "entity.userName", "领导甲", "entity.phone",
                "13755550001", "entity.idCardNo", "110101199001011234", "defaultRoleId", roleId.toString());
        assertEquals(200, admin.getStatus());

        String list = admin.get("/oa/leader/goto?rootDeptId=1");
        assertEquals(200, admin.getStatus());
        assertTrue(list, list.contains("领导甲") && list.contains("本单位"));
        // who never set a state is edited as 在岗
        Matcher edit = Pattern.compile("/oa/editOtherState/WORKING-\\d+").matcher(list);
        assertTrue(list, edit.find());
        // The first WORKING link found is followed, and its form must carry WORKING as the type.
        assertTrue(admin.get(edit.group()).contains("WORKING"));
    }

    @Test
    public void aLeaderUntickedFromADepartmentIsNoLongerItsLeader() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String roleId = Tools.getBean(UserStateDao.class).selectRoleId(1, "部门领导").toString();
        // deptCrud/save answers the new department's id as its body. The body is trimmed so it can
        // be used in later parameters and URLs.
        String first = admin.post("/area/deptCrud/save", "new$", "true", "entity.deptName", "去向甲局").trim();
        String second = admin.post("/area/deptCrud/save", "new$", "true", "entity.deptName", "去向乙局").trim();
        admin.post("/area/userCrud/save", "deptId", first, "new$", "true", "entity.userName", "领导乙",
                "entity.phone", "13755550002", "entity.idCardNo", "110101199001012345", "defaultRoleId", roleId);
        // The answer of userCrud/save is not used, so the new user's id is found again by his
        // phone.
        String userId = Tools.getBean(OrganDao.class).getUserByPhone("13755550002", null, null).getUserId().toString();
        // the edit form gives his role in the department as the default role that a move into another one needs
        String form = admin.get("/area/userCrud/show?deptId=" + first + "&key=" + userId);
        assertTrue(form, form.contains("name=\"defaultRoleId\" value=\"" + roleId + "\""));
        // With both departments in userDeptIds he belongs to both. The first department's leaders
        // page then lists both names joined by a comma.
        admin.post("/area/userCrud/save", "deptId", first, "entity.userId", userId, "userDeptIds", first,
                "userDeptIds", second, "defaultRoleId", roleId);
        String list = admin.get("/oa/leader/goto?rootDeptId=" + first);
        assertTrue(list, list.contains("<td>去向甲局,去向乙局</td>"));

        // Saving again with only the first department unticks the second. The second must then
        // drop from his listed departments and from the second department's leaders page.
        admin.post("/area/userCrud/save", "deptId", first, "entity.userId", userId, "userDeptIds", first,
                "defaultRoleId", roleId);
        list = admin.get("/oa/leader/goto?rootDeptId=" + first);
        assertTrue(list, list.contains("<td>去向甲局</td>") && !list.contains("去向甲局,去向乙局"));
        assertFalse(admin.get("/oa/leader/goto?rootDeptId=" + second).contains("领导乙"));
    }
}
