/*
 * Drives the schedule pages as the administrator, user 1 of department 1. Two helpers add a
 * reminder group holding that user and a schedule on 2026-12-14 from 9 to 10, and each returns its
 * key. The reminder job is built from the bean container and run directly. Other tests read the
 * group view, the backup log, the type list and the month view. The last test uses OrganData to
 * make a department, one below it and an administrator of the first.
 */
package com.jalderia.oa.schedule;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.ImMessage;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.cyan.nest.BeanContainer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Schedules: the groups whose members are reminded to fill in next week's schedule and the weekly reminder,
 * the group's schedule page (add, edit, delete a member's schedule) with its backup log, the schedule types
 * and the month view of the department's schedules.
 */
public class ScheduleTest
{
    private static String addGroup(AppServer.Client admin, String name) throws Exception
    {
        // The members are posted as a JSON array of user ids, and the response body is the new
        // group's key.
        return admin.post("/oa/schedule/fill/group/save", "entity.groupName", name, "entity.users",
                "[{\"userId\":1}]").trim();
    }

    private static String addSchedule(AppServer.Client admin, String title) throws Exception
    {
        // The schedule save does not return a key, so the helper finds the schedule by title;
        // titles have to be unique for the single match.
        admin.post("/oa/schedule/usergroup/view/saveSchedule", "schedule.title", title, "schedule.startTime",
                "2026-12-14 09:00", "schedule.endTime", "2026-12-14 10:00", "schedule.tag", "user",
                "schedule.creator", "1");
        assertEquals(200, admin.getStatus());
        List<Schedule> found = Tools.getBean(ScheduleDao.class)
                .oqlQuery("select s from Schedule s where s.title=:1", title);
        assertEquals(1, found.size());
        return found.get(0).getScheduleId().toString();
    }

    @Test
    public void fillRemindGroupsAreAddedWithTheirMembers() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String key = addGroup(admin, "填报组甲");
        assertEquals(200, admin.getStatus());

        String list = admin.get("/oa/schedule/fill/group");
        // The list shows the group's reminder period as 每周, weekly.
        assertTrue(list, list.contains("填报组甲") && list.contains("<td>每周<"));
        ScFillRemind group = Tools.getBean(ScFillRemindDao.class).get(ScFillRemind.class, Integer.valueOf(key));
        // The department is not posted; it comes out as 1, the administrator's.
        assertEquals(Integer.valueOf(1), group.getDeptId());
        assertTrue(group.getValid());
        assertEquals(1, group.getUsers().size());
    }

    @Test
    public void weeklyReminderReachesTheGroupsMembers() throws Exception
    {
        addGroup(AppServer.admin(), "填报组乙");
        ScFillRemindJob job = BeanContainer.getContainer().create(ScFillRemindJob.class);
        // Url and content are set before run, and the content carries the marker TOA so that the
        // query below matches only this message.
        job.setUrl("/oa/schedule/usergroup/view");
        job.setContent("请填写下周日程TOA");
        job.run();

        ScheduleDao dao = Tools.getBean(ScheduleDao.class);
        List<ImMessage> messages = new ArrayList<>();
        // The message may arrive after run returns, so the loop polls every 100 ms for up to 5
        // seconds.
        for (int i = 0; i < 50 && messages.isEmpty(); i++)
        {
            Thread.sleep(100);
            messages = dao.oqlQuery("select m from ImMessage m where m.userId=1 and m.content like :1",
                    "%请填写下周日程TOA%");
        }
        assertFalse(messages.isEmpty());
    }

    @Test
    public void groupSchedulePageAddsEditsAndDeletesSchedules() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String group = addGroup(admin, "日程组丙");
        String key = addSchedule(admin, "组日程甲");

        // selectedGroupId picks the group whose members' schedules the view shows.
        String view = admin.get("/oa/schedule/usergroup/view?selectedGroupId=" + group);
        assertTrue(view, view.contains("管理员") && view.contains("组日程甲"));
        admin.get("/oa/schedule/usergroup/view/editSchedule?scheduleId=" + key);
        assertEquals(200, admin.getStatus());

        // Posting schedule.scheduleId edits that schedule rather than adding one.
        admin.post("/oa/schedule/usergroup/view/saveSchedule", "schedule.scheduleId", key, "schedule.title",
                "组日程乙", "schedule.startTime", "2026-12-15 09:00", "schedule.endTime", "2026-12-15 10:00");
        assertEquals("组日程乙", Tools.getBean(ScheduleDao.class).get(Schedule.class, Integer.valueOf(key)).getTitle());

        admin.post("/oa/schedule/usergroup/view/delSchedule", "scheduleId", key);
        assertEquals(200, admin.getStatus());
        assertEquals(null, Tools.getBean(ScheduleDao.class).get(Schedule.class, Integer.valueOf(key)));
    }

    @Test
    public void backupLogKeepsAddedAndDeletedSchedules() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String key = addSchedule(admin, "备份日程甲");
        admin.post("/oa/schedule/usergroup/view/delSchedule", "scheduleId", key);

        // The log is searched by part of the title, and it records both the add and the delete of
        // 备份日程甲 with the operator's name.
        String log = admin.get("/oa/schedule/bakLog?title=" + URLEncoder.encode("备份日程", "UTF-8"));
        assertEquals(200, admin.getStatus());
        assertTrue(log, log.contains("<td>新增<") && log.contains("<td>删除<") && log.contains(">管理员<"));
        assertTrue(log, log.contains("日程“备份日程甲”"));
        // A title that matches nothing lists no deletion.
        log = admin.get("/oa/schedule/bakLog?title=" + URLEncoder.encode("没有这个日程", "UTF-8"));
        assertFalse(log, log.contains("<td>删除<"));
    }

    @Test
    public void backupLogShowsTheScheduleTimesAsDates() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        addSchedule(admin, "备份日程乙");
        String log = admin.get("/oa/schedule/bakLog?title=" + URLEncoder.encode("备份日程乙", "UTF-8"));
        // The log writes both times with seconds, joined by 至.
        assertTrue(log, log.contains("2026-12-14 09:00:00 至 2026-12-14 10:00:00"));
    }

    @Test
    public void scheduleTypesAreAddedListedAndDeleted() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String key = admin.post("/oa/schedule/type/save", "entity.name", "外出会议类").trim();
        assertEquals(200, admin.getStatus());
        admin.post("/oa/schedule/type/save", "entity.name", "内部培训类");
        String list = admin.get("/oa/schedule/type");
        assertTrue(list, list.contains("外出会议类") && list.contains("内部培训类"));

        // deleteAll answers 1 for the one key it removed, and the other type stays listed.
        assertEquals("1", admin.post("/oa/schedule/type/deleteAll", "keys", key).trim());
        list = admin.get("/oa/schedule/type");
        assertTrue(list, !list.contains("外出会议类") && list.contains("内部培训类"));
    }

    @Test
    public void monthViewShowsTheDepartmentsSchedules() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        addSchedule(admin, "月视图日程");

        // The time parameter selects December 2026, the month of the helper's schedule.
        String view = admin.get("/oa/schedule/scheduleSelectView?time=2026-12-01");
        assertEquals(200, admin.getStatus());
        // The schedule shows with the state 未开始, not started.
        assertTrue(view, view.contains("月视图日程") && view.contains("<td>未开始<"));
    }

    @Test
    public void aDepartmentAdministratorSavesAGroupOfTheDepartmentBelowOnThePageOfHisMenu() throws Exception
    {
        Dept own = OrganData.dept("日程本科", 1, 2);
        Dept below = OrganData.dept("日程下科", own.getDeptId(), 3);
        // The browser is OrganData's administrator of the upper department, and the group is saved
        // for the department below it.
        AppServer.Client browser = OrganData.administrator("日程管理员", "", own.getDeptId());

        // the form opened from the menu's list gives its script the menu for the address of its save
        String form = browser.get("/oa/schedule/fill/group/add?menuId$=od_exchange_notify&deptId="
                + below.getDeptId());
        // The script's save address carries the menu id, with $ written as %24.
        assertTrue(form, form.contains(",'menuId%24=od_exchange_notify');</script>"));
        // new$ true marks the post as an addition, and deptId names the lower department the group
        // is saved for.
        String saved = browser.post("/oa/schedule/fill/group/save?menuId$=od_exchange_notify", "new$", "true",
                "deptId", below.getDeptId().toString(), "entity.groupName", "下科组", "entity.users", "[]");
        assertEquals(saved, 200, browser.getStatus());
    }
}
