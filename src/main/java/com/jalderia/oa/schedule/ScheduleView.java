/*
 * Lists one month of schedules: those of a department when deptId is set, otherwise those the
 * logged-in user created or takes part in. The month comes from time, falling back to the current
 * date, and getStartTime and getEndTime bound it. loadItems picks the query for that range.
 * createView and loadExportData both call it with the same bounds, so the page and the export hold
 * the same rows.
 */
package com.jalderia.oa.schedule;

import com.jalderia.platform.commons.crud.BaseRecordCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.DateUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 一个月的日程列表：选了部门时为部门的日程，否则为当前用户创建或参与的日程
 */
@Service
public abstract class ScheduleView extends BaseRecordCrud<Schedule>
{
    @Inject
    private ScheduleDao scheduleDao;

    @Inject
    private UserOnlineInfo scheduleUserOnlineInfo;

    /**
     * 所显示月份里的任意一天，为空时为当月
     */
    protected Date time;

    /**
     * 部门
     */
    private Integer deptId;

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    /**
     * 所显示月份的第一天
     */
    protected Date getStartTime()
    {
        // A null time falls back to now, so an unset view opens on the current month.
        return DateUtils.getMonthStart(time == null ? new Date() : time);
    }

    /**
     * 所显示月份的最后时刻
     */
    protected Date getEndTime()
    {
        return DateUtils.getMonthEnd(time == null ? new Date() : time);
    }

    /**
     * 与时间段有交集的日程
     */
    protected List<Schedule> loadItems(Date startTime, Date endTime) throws Exception
    {
        // A chosen department takes priority, so the user's own schedules are not shown while
        // deptId is set.
        if (deptId != null)
            return scheduleDao.getDeptSchedules(deptId, startTime, endTime);

        // The query keeps schedules whose startTime is at or before the range end and whose
        // endTime is at or after the range start. A schedule from the 30th of one month to the 2nd
        // of the next therefore appears in both months.
        return scheduleDao.getUserSchedules(scheduleUserOnlineInfo.getUserId(), startTime, endTime);
    }

    @Override
    protected Object createView() throws Exception
    {
        // The list is loaded before the columns are built, on every view creation.
        setList(loadItems(getStartTime(), getEndTime()));

        PageTableView view = new PageTableView(false);
        view.addColumn("开始时间", "startTime");
        view.addColumn("结束时间", "endTime");
        view.addColumn("提醒事项", "title");
        view.addColumn("地点", "address");
        view.addColumn("状态", "state");
        return view;
    }

    @Override
    protected List<Schedule> loadExportData(boolean all) throws Exception
    {
        // The all flag is ignored, so an export always returns the whole month.
        return loadItems(getStartTime(), getEndTime());
    }
}
