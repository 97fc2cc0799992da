/*
 * Builds a month grid with one row per user and one column per day. Each cell lists that user's
 * schedules for the day as "HH:mm-HH:mm title". getUsers loads the users of the chosen
 * departments, filters them by name and keeps the result in users. getDays lists the month's days,
 * and getDaySchedules queries one user for one day. initView turns these into page columns. For
 * export, getHeaders, fillData and generateXls build an xls sheet one row per call, using the
 * userId currently set. Each cell runs its own query, so 20 users over a 31-day month run 620
 * queries.
 */
package com.jalderia.oa.schedule;

import com.jalderia.platform.commons.crud.BaseRecordCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.HtmlUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.view.BaseSimpleCell;
import net.cyan.nest.annotation.Inject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 人员日程表：每个人员一行，所显示月份的每天一列，列出该人员当天的日程；可导出为表格
 */
public class UserScheduleView extends BaseRecordCrud<User>
{
    @Inject
    private ScheduleDao scheduleDao;

    @Inject
    private OrganDao userScheduleOrganDao;

    @Inject
    private UserOnlineInfo userScheduleOnlineInfo;

    /**
     * 显示的人员，第一次取时加载
     */
    protected List<User> users;

    /**
     * 所选部门，为空时为当前用户的部门
     */
    private Collection<Integer> deptIds;

    /**
     * 姓名，包含即可
     */
    private String userName;

    /**
     * 导出时当前填写的人员
     */
    private Integer userId;

    /**
     * 所显示月份里的任意一天，为空时为当月
     */
    private Date time;

    public Collection<Integer> getDeptIds()
    {
        return deptIds;
    }

    /**
     * Once getUsers has filled users, later changes here have no effect on the same instance.
     */
    public void setDeptIds(Collection<Integer> deptIds)
    {
        this.deptIds = deptIds;
    }

    public String getUserName()
    {
        return userName;
    }

    /**
     * Like deptIds, this only filters users that are not yet loaded.
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public Integer getUserId()
    {
        return userId;
    }

    /**
     * fillData reads this field rather than a parameter, so set it before each call.
     */
    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }

    protected Date getStartTime()
    {
        return DateUtils.getMonthStart(time == null ? new Date() : time);
    }

    protected Date getEndTime()
    {
        return DateUtils.getMonthEnd(time == null ? new Date() : time);
    }

    /**
     * 所显示月份的每一天
     */
    protected List<Date> getDays()
    {
        List<Date> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Starts at the month start and steps one day at a time. A 30-day month gives 30 entries,
        // each keeping the month start's time of day.
        calendar.setTime(getStartTime());
        Date end = getEndTime();
        // A day equal to the end is still included, since only a day strictly after the end stops
        // the loop.
        while (!calendar.getTime().after(end))
        {
            days.add(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        return days;
    }

    /**
     * 所选部门(默认当前用户的部门)里、姓名包含所填姓名的人员
     */
    protected List<User> getUsers() throws Exception
    {
        if (users == null)
        {
            // A null or empty selection falls back to the logged-in user's own department.
            Collection<Integer> depts = CollectionUtils.isEmpty(deptIds) ?
                    Collections.singleton(userScheduleOnlineInfo.getDeptId()) : deptIds;
            List<User> list = userScheduleOrganDao.queryUsersInDepts(depts);
            // A null result becomes an empty list, so callers can take size() safely. With a name
            // filter, matching is a plain case-sensitive substring test, and users with no name
            // are dropped.
            users = list == null ? new ArrayList<>() : list.stream()
                    .filter(user -> StringUtils.isEmpty(userName)
                            || (user.getUserName() != null && user.getUserName().contains(userName)))
                    .collect(Collectors.toList());
        }
        return users;
    }

    /**
     * 人员某天的日程，每条为“时:分-时:分 提醒事项”
     */
    protected List<String> getDaySchedules(Integer userId, Date day) throws Exception
    {
        // The day runs from midnight to one millisecond before the next midnight. A schedule from
        // 22:00 on the 3rd to 02:00 on the 4th therefore shows on both days.
        Date dayStart = DateUtils.truncate(day);
        Date dayEnd = new Date(DateUtils.addDate(dayStart, 1).getTime() - 1);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        List<String> result = new ArrayList<>();
        for (Schedule schedule : scheduleDao.getUserSchedules(userId, dayStart, dayEnd))
        {
            // Only the hour and minute are printed. A schedule with no end shows as "09:00-
            // title", and on the middle day of a three-day schedule its start and end times come
            // from other days.
            String start = schedule.getStartTime() == null ? "" : format.format(schedule.getStartTime());
            String end = schedule.getEndTime() == null ? "" : format.format(schedule.getEndTime());
            result.add(start + "-" + end + " " + (schedule.getTitle() == null ? "" : schedule.getTitle()));
        }
        return result;
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        List<User> list = getUsers();
        setList(list);
        // The total is the full filtered user count, since the whole list is set at once.
        setTotalCount(list.size());
    }

    @Override
    protected Object createListView() throws Exception
    {
        return initView(new PageTableView(false));
    }

    /**
     * 加上查询条件、姓名列和每天的日程列
     */
    protected PageTableView initView(PageTableView view)
    {
        // Adds a filter input bound to userName alongside the name column.
        view.addComponent("姓名", "userName");
        view.addColumn("姓名", "userName");

        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        // Each column captures its own day. Cells are computed when the table renders each user
        // row.
        for (final Date day : getDays())
        {
            view.addColumn(format.format(day), new BaseSimpleCell()
            {
                @Override
                public Object getValue(Object data) throws Exception
                {
                    // Each entry is HTML-escaped before being joined with <br>, so markup in a
                    // title shows as text while entries still break onto separate lines.
                    return getDaySchedules(((User) data).getUserId(), day).stream()
                            .map(HtmlUtils::escapeHtml).collect(Collectors.joining("<br>"));
                }
            });
        }
        return view;
    }

    /**
     * 导出表格的表头：姓名和每天的日期
     */
    protected String[] getHeaders()
    {
        List<String> headers = new ArrayList<>();
        headers.add("姓名");
        // Index 0 is the name, so the day at index i sits in column i + 1.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (Date day : getDays())
        {
            headers.add(format.format(day));
        }
        return headers.toArray(new String[0]);
    }

    /**
     * 在表格末尾加一行当前人员(userId)的日程；表格为空时先写表头
     */
    protected void fillData(HSSFWorkbook workbook, HSSFSheet sheet, String[] headers) throws Exception
    {
        // Only an empty sheet gets the header row. The first call writes it and later calls just
        // append.
        if (sheet.getPhysicalNumberOfRows() == 0)
        {
            HSSFRow head = sheet.createRow(0);
            for (int i = 0; i < headers.length; i++)
            {
                head.createCell(i).setCellValue(headers[i]);
            }
        }

        // After the header at row 0, the first user lands on row 1, the next on row 2, and so on.
        HSSFRow row = sheet.createRow(sheet.getLastRowNum() + 1);
        row.createCell(0).setCellValue(userScheduleOrganDao.getUserName(userId));

        List<Date> days = getDays();
        // The loop stops at whichever runs out first. With 31 days but only 30 headers, the last
        // day is left out.
        for (int i = 0; i < days.size() && i + 1 < headers.length; i++)
        {
            HSSFCell cell = row.createCell(i + 1);
            // All of the day's entries go into a single cell, separated by line breaks.
            cell.setCellValue(String.join("\n", getDaySchedules(userId, days.get(i))));
        }
    }

    /**
     * 把表格写成xls文件
     */
    protected InputFile generateXls(HSSFWorkbook workbook, HSSFSheet sheet, String title) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole file is built in memory. The workbook is closed afterwards and cannot be
        // written again.
        workbook.write(out);
        workbook.close();
        return new InputFile(out.toByteArray(), title + ".xls");
    }

    @Override
    protected List<User> loadExportData(boolean all) throws Exception
    {
        // The all flag is ignored, and the cached user list is exported.
        return getUsers();
    }
}
