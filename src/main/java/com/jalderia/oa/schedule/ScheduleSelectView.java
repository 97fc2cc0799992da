/*
 * Schedule view for choosing whose schedules to show: one chosen user, or the department's users
 * who have schedules in the shown month. getUsers builds that candidate list. loadItems narrows
 * the loaded schedules to queryUserId when one is set. The expand page path is fixed.
 */
package com.jalderia.oa.schedule;

import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.annotation.DeptId;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DateUtils;
import net.cyan.nest.annotation.Inject;

@Service(url = "/oa/schedule/scheduleSelectView")
public class ScheduleSelectView extends ScheduleExpandCrud {

    private List<User> users;

    //项目状态
    private Integer projectSate = -1;

    @Inject
    protected OrganDao organDao;

    //部门Id
    @DeptId
    protected Integer selfDeptId;

    @AuthDeptIds
    private Collection<Integer> authDeptIds;

    private Integer queryUserId;

    @Inject
    private ScheduleDao dao;

    public Integer getProjectSate() {
        return projectSate;
    }

    public void setProjectSate(Integer projectSate) {
        this.projectSate = projectSate;
    }

    public Integer getQueryUserId() {
        return queryUserId;
    }

    public void setQueryUserId(Integer queryUserId) {
        this.queryUserId = queryUserId;
    }

    public List<User> getUsers() throws Exception{

        // A chosen user short-circuits the rest: only that user is returned, whether or not they
        // have schedules.
        if(queryUserId != null){
            return organDao.getUsers(Collections.singleton(queryUserId));
        }else {
            Collection<Integer> deptIds;
            // The department picked on the page wins; otherwise the user's own department is used.
            if(getDeptId() != null){
                deptIds = Collections.singleton(getDeptId());
            }else {
                deptIds = Collections.singleton(selfDeptId);
            }

            List<User> queryUsers = organDao.queryUsersInDepts(deptIds);

            // The window runs from time, or from the first day of the current month when time is
            // null, to the end of that month. With time null, the whole current month is checked.
            Date endTime = DateUtils.getMonthEnd(time == null ? DateUtils.getMonthStart(DateUtils.getSQLDate()) : time);

            List<User> users = new ArrayList<>();
            if(CollectionUtils.isNotEmpty(queryUsers)){
                for(User user : queryUsers){
                    // Runs one schedule query per department member; members with no schedules in
                    // the window are left out.
                    List<Schedule> schedules = dao.getUserSchedules(user.getUserId(), time == null ? DateUtils.getMonthStart(DateUtils.getSQLDate()) : time,endTime);

                    if(CollectionUtils.isNotEmpty(schedules)){
                        users.add(user);
                    }
                }
            }

            return users;
        }
    }

    @Override
    protected List<Schedule> loadItems(Date startTime, Date endTime) throws Exception {
        // With a chosen user, only that user's schedules in the range are loaded instead of the
        // base class's set.
        if(queryUserId != null){
            return dao.getUserSchedules(queryUserId, startTime, endTime);
        }else {
            return super.loadItems(startTime, endTime);
        }
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public Integer getSelfDeptId() {
        return selfDeptId;
    }

    public void setSelfDeptId(Integer selfDeptId) {
        this.selfDeptId = selfDeptId;
    }

    @Override
    public String createPagePath() {
        return "/oa/schedule/expand.ptl";
    }
}
