/*
 * Serves the endpoints that read and change user status. getUserState fills a UserStateDto by
 * running the own-state lookup, plus the department and leader counts when the user has the
 * matching app, as parallel tasks on a pool made for that call, and waits until every task has
 * finished. The update endpoints build a new UserState stamped with the current time and hand it
 * to UserStateService. A change to another user's state must first pass canUpdateOther. The
 * edit-page endpoints store the chosen type, and for another user the target id, in fields, then
 * return the template path.
 */
package com.jalderia.oa.state.handler;

import com.jalderia.oa.state.config.RoleIdConfig;
import com.jalderia.oa.state.dto.UserStateDto;
import com.jalderia.oa.state.entity.UserState;
import com.jalderia.oa.state.entity.UserStateType;
import com.jalderia.oa.state.service.UserStateService;
import com.jalderia.platform.annotation.DeptId;
import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.commons.result.ResultUtils;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.cache.Cache;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

@Service
public class UserStateHandler
{
    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    private Provider<UserStateService> userStateServiceProvider;

    @UserId
    private Integer userId;
 
    @Inject
    private RoleIdConfig roleIdConfig;

    @DeptId
    private Integer deptId;

    private List<Integer> leaderRoleIds;
   
    private Date startTime;

    private Date endTime;

    @NotSerialized
    private Date dateStart;

    @NotSerialized
    private Date dateEnd;

    private Integer entityId;

    private UserStateType userStateType;

    @Inject("userStateCache")
    private Cache<Integer,String> userStateCache;

    public Integer getEntityId() {
        return entityId;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    public UserStateType getUserStateType() {
        return userStateType;
    }

    public void setUserStateType(UserStateType userStateType) {
        this.userStateType = userStateType;
    }

    @Service(url = "/oa/login/initUserstate",method = HttpMethod.post)
    public UserStateDto getUserState() throws Exception
    {
        UserStateDto userStateDto = new UserStateDto();

        // At most three tasks are submitted below, so four threads let them all run at once. The
        // pool lives only for this call.
        ExecutorService pool = Executors.newFixedThreadPool(4);

        String stateCache=userStateCache.getCache(userId);

        // Each task writes to different fields of the same DTO, so the tasks do not overwrite one
        // another's results.
        pool.submit(()->{
            userStateDto.setState(userStateServiceProvider.get().getUserStateType(userId));
        });

       // hasApp decides both the flag sent to the client and whether the count task runs at all.
       boolean hasCountDept= userOnlineInfo.hasApp("deptUserGoto");
        userStateDto.setHasDeptAccount(hasCountDept);
        if (hasCountDept)
        {
            pool.submit(()->{
                Collection<Integer> deptUserGotos = userOnlineInfo.getAuthDeptIds("deptUserGoto");
                List<Integer> userList = userStateServiceProvider.get().getUserList(deptUserGotos);
                Integer absence = userStateServiceProvider.get().getLeaveUserNum(userList);
                userStateDto.setDeptCountLeave(absence);
                // Everyone in scope who is not counted as on leave is reported as in some other
                // state. With 12 users and 4 absent, this gives 8.
                userStateDto.setDeptOherStates(userList.size()-absence);
            });
        }

        Boolean hasCountLeaders = userOnlineInfo.hasApp("leaderGoto");
        userStateDto.setHasLeaderAccount(hasCountLeaders);
        if (hasCountLeaders)
        {
            pool.submit(()->
            {
                Collection<Integer> leaderGotoList = userOnlineInfo.getAuthDeptIds("leaderGoto");
                List<Integer> leaderIdList  = userStateServiceProvider.get().getLeaderList(leaderGotoList);
                Integer absence = userStateServiceProvider.get().getLeaveUserNum(leaderIdList);
                Integer sumOthers = leaderIdList.size() - absence;
                userStateDto.setLeaderCountLeave(absence);
                userStateDto.setLeaderOtherStates(sumOthers);
            });
        }
        // shutdown refuses new tasks but lets the submitted ones finish. The loop below spins
        // until they have finished, so the DTO is complete before it is returned.
        pool.shutdown();
        // 等待所有统计任务执行完毕
        while (!pool.isTerminated()){}
        return userStateDto;
    }

    @Service(url = "/oa/updateState",method = HttpMethod.post)
    public Map<String,Object> updateState(UserStateType userStateType,String remark,Date endTime) throws Exception
    {
        UserState userState =new UserState();
        // The user id comes from the login session, not from the request, so this endpoint can
        // only change the caller's own state.
        userState.setUserId(userOnlineInfo.getUserId());
        userState.setUserStateType(userStateType);
        userState.setRemark(remark);
        userState.setStateDate(new Date());
        userState.setEndTime(endTime);
        userStateServiceProvider.get().updateUserState(userState);
        return ResultUtils.defSuccess("更新成功");
    }

    @Service(url = "/oa/updateOtherState",method = HttpMethod.post)
    public Map<String,Object> updateOtherState(UserStateType userStateType,String remark,Date endTime,Integer entityId) throws Exception
    {
        // Throws before anything is written when the caller may not change the target user's
        // state.
        if (!canUpdateOther(entityId))
            throw new Exception("无权修改该用户状态");
        UserState userState =new UserState();
        userState.setUserId(entityId);
        userState.setUserStateType(userStateType);
        userState.setRemark(remark);
        userState.setStateDate(new Date());
        userState.setEndTime(endTime);
        userStateServiceProvider.get().updateUserState(userState);
        return ResultUtils.defSuccess("更新成功");
    }

    /**
     * Decides access in order: a null target is refused, the caller's own id is allowed, then any
     * target in the user list of the caller's deptUserGoto departments, then any target in the
     * leader list of the leaderGoto departments. Both lists are queried afresh on every call.
     */
    private boolean canUpdateOther(Integer targetId) throws Exception
    {
        if (targetId == null)
            return false;
        if (targetId.equals(userOnlineInfo.getUserId()))
            return true;
        if (userOnlineInfo.hasApp("deptUserGoto") && userStateServiceProvider.get()
                .getUserList(userOnlineInfo.getAuthDeptIds("deptUserGoto")).contains(targetId))
            return true;
        return userOnlineInfo.hasApp("leaderGoto") && userStateServiceProvider.get()
                .getLeaderList(userOnlineInfo.getAuthDeptIds("leaderGoto")).contains(targetId);
    }

    @Service(url = "/oa/editState/{$0}")
    public String openEditPage(UserStateType userStateType) throws Exception
    {
        this.userStateType =userStateType;
        return "/oa/styles/xc/editState.ptl";
    }

    @Service(url = "/oa/editOtherState/{$0}")
    public String openEditOtherPage(String userStateTypeAndEntityId) throws Exception
    {
        // The path segment has the form TYPE-ID, so LEAVE-42 gives type LEAVE and entityId 42, and
        // valueOf matches the constant name, not the Chinese label. A segment without a dash
        // throws ArrayIndexOutOfBoundsException, and a non-numeric id throws
        // NumberFormatException.
        String[] split = userStateTypeAndEntityId.split("-");
        entityId=Integer.parseInt(split[1]);
        userStateType = UserStateType.valueOf(split[0]);
        return "/oa/styles/xc/editOtherState.ptl";
    }

    public Date getDateStart() {
        return dateStart;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
