/*
 * Extends the per-user schedule view so that the schedules of every member of one user group can
 * be viewed, exported and edited. The groups are the `ScFillRemind` records of the current bureau.
 * `selectedGroupId`, `remindGroups`, `modifyAuth` and the inherited `users` are each computed on
 * first use and then cached on the instance. The edit, save, delete and redirect services all pass
 * through the `operateAble` check. Each add, modify or delete writes an `OperationLog` and a
 * `ScheduleBak` entry via `log`.
 */
package com.jalderia.oa.schedule;

import com.jalderia.platform.commons.SystemMessageException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.log.LogAction;
import com.jalderia.platform.log.LogDao;
import com.jalderia.platform.log.OperationLog;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.menu.MenuItem;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserDept;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Redirect;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.util.CrudBeanUtils;
import net.cyan.crud.view.components.CMenuButton;
import net.cyan.crud.view.components.CMenuItem;
import net.cyan.nest.annotation.Inject;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 用户组内人员日程统一管理
 */
@Service(url = "/oa/schedule/usergroup/view")
public class UserGroupScheduleView extends UserScheduleView
{
    @Inject
    private ScFillRemind userGroupConfig;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    private ScFillRemindDao scFillRemindDao;

    @Inject
    private LogDao logDao;

    /**
     * Comes from the request when a group is chosen; while it is null, `getSelectedGroupId` falls
     * back to the first group.
     */
    private Integer selectedGroupId;

    private List<ScFillRemind> remindGroups;

    private Schedule schedule;

    private Boolean modifyAuth;

    /**
     * The check passes only for a non-null schedule that has a creator and the `user` tag, and
     * only while the caller has modify authority. Because `getModifyAuth` is evaluated last, the
     * authority lookup is skipped for schedules that already fail the earlier tests.
     */
    private Predicate<Schedule> operateAble = schedule -> schedule != null
            && schedule.getCreator() != null
            && ScheduleTag.user.equals(schedule.getTag())
            && getModifyAuth();

    public Schedule getSchedule()
    {
        return schedule;
    }

    public void setSchedule(Schedule schedule)
    {
        this.schedule = schedule;
    }

    public Integer getSelectedGroupId() throws Exception
    {
        if (Null.isNull(selectedGroupId))
        {
            // When the bureau has no groups, -1 is used; it matches no group id, so `getUsers`
            // then returns an empty list.
            selectedGroupId = getGroups().size() > 0 ? getGroups().get(0).getGroupId() : -1;
        }
        return selectedGroupId;
    }

    public void setSelectedGroupId(Integer selectedGroupId)
    {
        this.selectedGroupId = selectedGroupId;
    }

    public Boolean getModifyAuth()
    {
        if (modifyAuth == null)
        {
            // The authority result is looked up once from the current request and reused for the
            // rest of this instance's life.
            modifyAuth = userOnlineInfo.hasAuth(RequestContext.getContext().getRequest(), "modify", true);
        }
        return modifyAuth;
    }

    private List<ScFillRemind> getGroups() throws Exception
    {
        if (remindGroups == null)
        {
            // Only the current bureau's groups are loaded, and only on the first call.
            remindGroups = scFillRemindDao.getScFillReminds(Collections.singletonList(userOnlineInfo.getBureauId()));
        }
        return remindGroups;
    }

    private void changeGroup(PageTableView view) throws Exception
    {
        List<CMenuItem> menuItems = new ArrayList<>(getGroups().size());

        getGroups().forEach(group -> menuItems
                .add(new CMenuItem(group.getGroupName(), "changeGroup(this)").setMenu(group.getGroupId())));

        CMenuButton buttons = new CMenuButton("", "用户组", menuItems);
        buttons.setPrompt("切换用户组");
        buttons.setProperty("id", "user-change-btn");
        buttons.setProperty("defSelectId", getSelectedGroupId());

        view.addButton(buttons);
    }

    @Override
    public boolean isReadOnly()
    {
        return !getModifyAuth();
    }

    @Override
    protected List<User> getUsers() throws Exception
    {
        // The filtered list is cached in the inherited `users` field, so later calls return it as
        // is, even if the department or name criteria change afterwards.
        if (users == null)
        {
            final Integer groupId = getSelectedGroupId();
            users = getGroups().stream().filter(group -> group.getGroupId().equals(groupId)).findFirst().map(u -> {
                List<User> users = u.getUsers();
                if (CollectionUtils.isNotEmpty(users))
                {
                    // A user passes when no departments are selected, when the user has no
                    // department list, or when any of the user's departments is selected. For
                    // example, selected ids [5] against user departments [3, 5] passes.
                    Predicate<List<UserDept>> deptFilter = deptList -> CollectionUtils.isEmpty(getDeptIds())
                            || deptList == null
                            || deptList.stream().anyMatch(d -> getDeptIds().contains(d.getDeptId()));
                    // The name test is a plain substring match; an empty search text lets every
                    // user through.
                    Predicate<String> userNameFilter = userName -> StringUtils.isEmpty(getUserName())
                            || userName.contains(getUserName());

                    users = users.stream()
                            .filter(user -> deptFilter.test(user.getUserDepts())
                                    && userNameFilter.test(user.getUserName()))
                            .collect(Collectors.toList());
                }
                return users;
            }).orElseGet(Collections::emptyList);
        }
        return users;
    }

    @Override
    protected PageTableView initView(PageTableView view)
    {
        view = super.initView(view);

        // A failure while building the group menu is logged and swallowed, so the table still
        // renders, just without the group switcher.
        try
        {
            changeGroup(view);
        }
        catch (Exception e)
        {
            Tools.log(e);
        }

        view.addButton("导出", "exportAll()");

        view.importJs("/oa/schedule/schedule_manage.js");
        return view;
    }

    /**
     * 导出表格
     */
    @Service
    public InputFile exportAll() throws Exception
    {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet("人员日程汇总");
        String[] headers = getHeaders();

        for (User user : getUsers())
        {
            // Each member is set as the current user in turn, and `fillData` appends that member's
            // rows to the same sheet. The last member therefore stays set as the current user once
            // the loop ends.
            setUserId(user.getUserId());
            fillData(workbook, sheet, headers);
        }
        return generateXls(workbook, sheet, "日程汇总表");
    }

    private void log(LogAction action, Schedule schedule) throws Exception
    {
        OperationLog log = new OperationLog();
        log.fill(userOnlineInfo);

        log.setLogAction(action);
        log.setTarget(DataConvert.getValueString(schedule.getScheduleId()));
        log.setType(Schedule.class.getName());
        log.setTargetName(schedule.getTitle());
        // The remark stores an XML serialization of the whole schedule, so its full content is
        // recorded alongside the backup saved next.
        log.setRemark(CrudBeanUtils.serialBeanToXml(schedule));

        logDao.log(log);
        new ScheduleBak().saveBak(schedule, action);
    }

    @Service
    public String editSchedule(Integer scheduleId) throws Exception
    {
        Schedule schedule = null;
        if (!Null.isNull(scheduleId))
        {
            schedule = getCrudDao().get(Schedule.class, scheduleId);
        }
        // When the check fails, the edit page is still returned, only without a schedule loaded
        // into it.
        if (operateAble.test(schedule))
        {
            setSchedule(schedule);
        }

        return "/oa/schedule/schedule_user0.ptl";
    }

    @Service(method = HttpMethod.post)
    @Transactional
    public void saveSchedule() throws Exception
    {
        // A new schedule (no id) is checked using its own submitted creator and tag. An existing
        // schedule is checked against the stored record instead.
        Schedule target = schedule;
        if (schedule != null && schedule.getScheduleId() != null)
        {
            target = getCrudDao().get(Schedule.class, schedule.getScheduleId());
        }
        if (operateAble.test(target))
        {
            // Only the listed fields are copied into a fresh object; creator and tag are copied
            // only for new schedules.
            Schedule sc = new Schedule();
            sc.setScheduleId(schedule.getScheduleId());
            sc.setStartTime(schedule.getStartTime());
            sc.setEndTime(schedule.getEndTime());
            sc.setTitle(schedule.getTitle());
            sc.setContent(schedule.getContent());
            sc.setAddress(schedule.getAddress());
            sc.setType(schedule.getType());
            sc.setPriority(schedule.getPriority());

            if (sc.getScheduleId() == null)
            {
                sc.setCreator(schedule.getCreator());
                sc.setTag(schedule.getTag());
                // New schedules always start as `notStarted`, whatever state was submitted.
                sc.setState(ScheduleState.notStarted);

                getCrudDao().add(sc);
                log(LogAction.add, sc);
            }
            else
            {
                sc.setState(schedule.getState());

                // The modify entry is logged from the submitted schedule before the update is
                // executed.
                log(LogAction.modify, schedule);
                getCrudDao().update(sc);
            }
            return;
        }
        // This point is reached whenever the check fails, which includes a missing schedule.
        throw new SystemMessageException("common.no_auth_record", "without modifyAuth");
    }

    @Service
    @Transactional
    public void delSchedule(Integer scheduleId) throws Exception
    {
        Schedule schedule = getCrudDao().get(Schedule.class, scheduleId);
        if (operateAble.test(schedule))
        {
            // The log and backup are written before the delete, while the record still exists.
            log(LogAction.delete, schedule);
            getCrudDao().delete(schedule);
            return;
        }
        throw new SystemMessageException("common.no_auth_record", "without modifyAuth");
    }

    @Service
    @Redirect
    public String redirectPage(Integer scheduleId) throws Exception
    {
        Schedule schedule = getCrudDao().get(Schedule.class, scheduleId);
        String menuId = MenuItem.getMenuId(RequestContext.getContext().getRequest());

        // Operable schedules redirect to this view's edit page; all others open the read-only
        // schedule page for their tag. Both URLs carry the current menu id as `menuId$`.
        if (operateAble.test(schedule))
        {
            return new StringBuilder("/oa/schedule/usergroup/view!editSchedule.page?scheduleId=")
                    .append(scheduleId)
                    .append("&")
                    .append("menuId$").append("=")
                    .append(menuId)
                    .toString();
        }
        else
        {
            return new StringBuilder("/oa/schedule/list/")
                    .append(scheduleId)
                    .append("?tag=").append(schedule.getTag().name())
                    .append("&readOnly=true&")
                    .append("menuId$").append("=")
                    .append(menuId)
                    .toString();
        }
    }
}
