package com.jalderia.oa.schedule;

import java.util.Date;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 日程的数据访问
 */
public abstract class ScheduleDao extends GeneralDao
{
    /**
     * 用户创建的或者参与的、与时间段有交集的日程，按开始时间排序
     */
    @OQL("select distinct s from Schedule s left join s.participants p where (s.creator=:1 or p.userId=:1)"
            + " and s.startTime<=:3 and s.endTime>=:2 order by s.startTime")
    public abstract List<Schedule> getUserSchedules(Integer userId, Date startTime, Date endTime) throws Exception;

    /**
     * 部门的、与时间段有交集的日程，按开始时间排序
     */
    @OQL("select s from Schedule s where s.deptId=:1 and s.startTime<=:3 and s.endTime>=:2 order by s.startTime")
    public abstract List<Schedule> getDeptSchedules(Integer deptId, Date startTime, Date endTime) throws Exception;
}
