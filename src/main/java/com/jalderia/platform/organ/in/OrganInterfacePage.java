/*
 * Serves two paged endpoints that return departments and users as DeptInfo and UserInfo lists with
 * a next token. Each call decodes the token into an update time and a keyset cursor, reads the
 * rows after it through OrganInterfaceDao, converts them, and fetches again until the page is full
 * or no rows remain. With no update time a call walks every state 0 row once. After that pass ends
 * the token carries the current time, and later calls return rows changed since then, including
 * inactive ones with only ids and state. An optional department scope and the OrganSource beans
 * decide which rows appear and their source ids.
 */
package com.jalderia.platform.organ.in;

import com.jalderia.in.Interface;
import com.jalderia.in.InterfaceDeptIds;
import com.jalderia.in.InterfacePage;
import com.jalderia.in.InterfaceUserCheck;
import com.jalderia.in.ListResult;
import com.jalderia.in.NextToken;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganSource;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserDept;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.BeanList;
import net.cyan.nest.annotation.Inject;

/**
 * 标准的接口实现的Page，在/interface/organ/depts和/interface/organ/users两个目录中提供机构和用户的查询。
 * <p>
 * 本实现可以限定提供机构信息的范围而不是提供全部的机构，具体的范围可以通过{@link #deptIds}参数来提供，如果deptIds参数提供了
 * 某些机构id，则只有这些机构和这些机构下的人员才会组织到返回的结果中去，包括可以查询到的机构树。
 * <p>
 * deptIds通过InterfaceDeptIds注解注入。
 */
@Service
@Interface
public class OrganInterfacePage implements InterfacePage
{
    @Inject
    private OrganInterfaceDao dao;

    /**
     * A null set turns off every scope check. Under 500 ids the scope is also applied in the
     * query; otherwise rows are filtered only in code.
     */
    @InterfaceDeptIds
    private Collection<Integer> deptIds;

    /**
     * Consulted in list order for a source id; the first non-empty answer wins.
     */
    @BeanList
    private List<OrganSource> organSources;

    /**
     * Null until the first isPhoneAuth call, then the cached answer; idCardNoAuth works the same
     * way.
     */
    private Boolean phoneAuth;

    private Boolean idCardNoAuth;

    public OrganInterfacePage()
    {
    }

    /**
     * Checks the current request's permission for the phone function once, then reuses the cached
     * value on later calls to this instance.
     */
    protected boolean isPhoneAuth() throws Exception
    {
        if (phoneAuth == null)
            phoneAuth = InterfaceUserCheck.hasFunction(RequestContext.getContext().getRequest(), "/interface/organ/user/phone");
            
        return phoneAuth.booleanValue();
    }
    
    protected boolean isIdCardNoAuth() throws Exception
    {
        if (idCardNoAuth == null)
            idCardNoAuth = InterfaceUserCheck.hasFunction(RequestContext.getContext().getRequest(), "/interface/organ/user/idChardNo");

        return idCardNoAuth.booleanValue();
    }

    /**
     * Returns one page of departments after the token's cursor, treating a count below 1 as 100.
     * The returned token resumes after the last row read.
     */
    @Service(url = "/interface/organ/depts")
    @Interface
    public ListResult<DeptInfo> getDepts(String nextToken, int count) throws Exception
    {
        if (count <= 0)
            count = 100; //默认每页100条

        Date updateTime = null;
        Integer lastLeftValue = null;
        Integer lastDeptId = null;

        //根据nextToken中的信息解析出上一次取到的最后一条记录（实际上是更新时间和当前对象id）
        if (StringUtils.isNotEmpty(nextToken))
        {
            NextToken next = ListResult.parseNextToken(nextToken);
            updateTime = next.getDate();

            String id = next.getId();
            if (!StringUtils.isEmpty(id))
            {
                // The token's id part is "leftValue,deptId", so "12,34" resumes after leftValue 12
                // and deptId 34.
                String[] ids = id.split(",");
                lastLeftValue = Integer.valueOf(ids[0]);
                lastDeptId = Integer.valueOf(ids[1]);
            }
        }

        ListResult<DeptInfo> result = new ListResult<DeptInfo>();
        List<DeptInfo> items = new ArrayList<DeptInfo>();

        // Fetches again until exactly count items are gathered, since skipped rows leave a batch
        // short. With count 100 and 30 rows filtered out, a second query supplies the last 30.
        do
        {
            List<Dept> depts;

            //首次更新数据不传更新时间以便获取被删除的机构使用
            if (updateTime != null)
            {
                // A set of 500 or more ids is not passed to the query. The unfiltered query runs
                // and the contains check below drops rows outside the scope.
                if (deptIds != null && deptIds.size() < 500)
                {
                    depts = dao.getDepts(updateTime, lastLeftValue, lastDeptId, count, deptIds);
                }
                else
                {
                    depts = dao.getDepts(updateTime, lastLeftValue, lastDeptId, count);
                }
            }
            else
            {
                if (deptIds != null && deptIds.size() < 500)
                {
                    depts = dao.getDepts(lastLeftValue, lastDeptId, count, deptIds);
                }
                else
                {
                    depts = dao.getDepts(lastLeftValue, lastDeptId, count);
                }
            }

            // With no rows left the page ends, possibly short. The token gets the current time and
            // no id, so the next call asks for changes made after now.
            if (depts.size() == 0)
            {
                updateTime = new Date();
                lastLeftValue = null;
                lastDeptId = null;

                break;
            }

            for (Dept dept : depts)
            {
                // The cursor advances before any skip (a deleted department in the first sync, the
                // scope filter) so skipped rows are not fetched again.
                lastLeftValue = dept.getLeftValue();
                lastDeptId = dept.getDeptId();

                //首次更新数据不传更新时间以便获取被删除的机构使用
                if (updateTime != null)
                {
                    // In incremental mode the cursor's time follows each row read, keeping the
                    // (updateTime, leftValue, deptId) tuple in step for the next query.
                    updateTime = dept.getUpdateTime();
                }
                else
                {
                    //首次更新数据不传更新时间，而且如果机构是注销状态也忽略
                    if (dept.getState() != 0)
                    {
                        // During the first pass, departments not in state 0 are left out entirely.
                        continue;
                    }
                }

                // This check always runs, so it also filters the unfiltered query used for large
                // id sets.
                if (deptIds != null && !deptIds.contains(dept.getDeptId()))
                {
                    continue;
                }

                DeptInfo deptInfo = new DeptInfo();
                deptInfo.setDeptId(dept.getUuid());
                deptInfo.setState(dept.getState());

                String sourceId = null;
                if (organSources != null)
                {
                    for (OrganSource organSource : organSources)
                    {
                        sourceId = organSource.getSourceDeptId(dept);
                        if (!StringUtils.isEmpty(sourceId))
                            break;
                    }
                }

                // The department's own source id is used only while sourceId is still null, as
                // when no sources are configured.
                if (sourceId == null)
                {
                    sourceId = dept.getSourceId();
                }

                deptInfo.setSourceId(sourceId);

                // A parent is sent only for department ids above 1 and, under a scope, only when
                // the parent is in it, so the caller's tree stays inside the scope.
                if (dept.getDeptId() > 1 && (deptIds == null || deptIds.contains(dept.getParentDeptId())))
                    deptInfo.setParentDeptId(dept.getParentDept().getUuid());

                //机构注销时不设置名称、编码等详细信息
                if (dept.getState() == 0)
                {
                    deptInfo.setDeptName(dept.getDeptName());
                    deptInfo.setDeptLevel(dept.getDeptLevel());
                    deptInfo.setOrderId(dept.getOrderId());
                    deptInfo.setInnerId(dept.getDeptId());
                    deptInfo.setDeptCode(dept.getDeptCode());
                    deptInfo.setDivisionCode(dept.getDivisionCode());
                    deptInfo.setUnifiedSocialCode(dept.getUnifiedSocialCode());
                    deptInfo.setShortCode(dept.getShortCode());  //简码内外同步
                    deptInfo.setOrgCode(dept.getOrgCode());
                }
                items.add(deptInfo);

                // Stopping mid-batch loses nothing: the cursor sits on the last row added, so the
                // rest of the batch is read again on the next call.
                if (items.size() == count)
                    break;
            }
        }
        while (items.size() != count);

        result.setItems(items);

        // The date stays null for the whole first pass, so a caller gets first-pass pages until
        // that pass ends.
        result.setNextToken(ListResult.toToken(updateTime,
                lastDeptId == null ? null : lastLeftValue + "," + lastDeptId));

        return result;
    }

    /**
     * Same paging scheme as getDepts, with a userId cursor; the token id is just the last user id.
     */
    @Service(url = "/interface/organ/users")
    @Interface
    public ListResult<UserInfo> getUsers(String nextToken, int count) throws Exception
    {
        if (count <= 0)
            count = 100; //默认每页100条

        Date updateTime = null;
        Integer lastUserId = null;

        //根据nextToken中的信息解析出上一次取到的最后一条记录（实际上是更新时间和当前对象id）
        if (!StringUtils.isEmpty(nextToken))
        {
            NextToken next = ListResult.parseNextToken(nextToken);
            updateTime = next.getDate();

            String id = next.getId();
            if (!StringUtils.isEmpty(id))
            {
                lastUserId = Integer.valueOf(id);
            }
        }

        ListResult<UserInfo> result = new ListResult<UserInfo>();
        List<UserInfo> items = new ArrayList<UserInfo>();


        do
        {
            List<User> users;

            if (updateTime != null)
            {
                // Under a scope of fewer than 500 ids, the query keeps only users with at least
                // one department in it.
                if (deptIds != null && deptIds.size() < 500)
                    users = dao.getUsers(updateTime, lastUserId, deptIds, count);
                else
                    users = dao.getUsers(updateTime, lastUserId, count);
            }
            else
            {
                if (deptIds != null && deptIds.size() < 500)
                    users = dao.getUsers(lastUserId, deptIds, count);
                else
                    users = dao.getUsers(lastUserId, count);
            }

            if (users.size() == 0)
            {
                updateTime = new Date();
                lastUserId = null;

                break;
            }

            for (User user : users)
            {
                lastUserId = user.getUserId();

                //首次更新数据不传更新时间以便获取被删除的用户使用
                if (updateTime != null)
                {
                    // Moving the time along with each row keeps the (updateTime, userId) cursor in
                    // step.
                    updateTime = user.getUpdateTime();
                }
                else
                {
                    //首次更新数据不传更新时间，而且如果用户是注销状态也忽略
                    if (user.getState() != 0)
                    {
                        continue;
                    }
                }

                List<UserDept> userDepts = user.getUserDepts();

                StringBuilder sbDeptId = null;
                StringBuilder sbOrderId = null;
                List<UserDeptInfo> depts = null;
                
                for (UserDept userDept : userDepts)
                {
                    // Only departments in state 0 and inside the scope count toward the user's
                    // department lists.
                    if (userDept.getDept().getState() == 0 && (deptIds == null || deptIds.contains(userDept.getDeptId())))
                    {
                        // The builders are created on the first matching department, so sbDeptId
                        // stays null when none match. Two matches give strings like "uuidA,uuidB"
                        // and "3,7".
                        if (sbDeptId == null)
                        {
                            sbDeptId = new StringBuilder();
                            sbOrderId = new StringBuilder();
                            depts = new ArrayList<UserDeptInfo>();
                        }
                        else
                        {
                            sbDeptId.append(',');
                            sbOrderId.append(',');
                        }

                        Dept dept = userDept.getDept();

                        sbDeptId.append(dept.getUuid());
                        sbOrderId.append(userDept.getOrderId());

                        UserDeptInfo ud = new UserDeptInfo();
                        ud.setDeptId(dept.getUuid());
                        ud.setDeptName(dept.getDeptName());

                        // The bureau comes from getParentDept(1), and allDeptName comes from
                        // getAllName(1), the same call the change sync uses for its local names.
                        Dept bureau = dept.getParentDept(1);
                        ud.setBureauId(bureau.getUuid());
                        ud.setBureauName(bureau.getDeptName());
                        ud.setAllDeptName(dept.getAllName(1));
                        ud.setOrderId(userDept.getOrderId());

                        depts.add(ud);
                    }
                }

                //首次获取信息时跳过不在deptIds范围内的用户
                if (sbDeptId == null && updateTime == null)
                {
                    // In incremental mode such users are still returned, so a state 0 user with no
                    // matching department appears with empty department strings.
                    continue;
                }

                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(user.getUuid());
                userInfo.setState(user.getState());

                String sourceId = null;
                if (organSources != null)
                {
                    for (OrganSource organSource : organSources)
                    {
                        sourceId = organSource.getSourceUserId(user);
                        if (!StringUtils.isEmpty(sourceId))
                            break;
                    }
                }

                // As for departments, the user's own source id is used only while sourceId is
                // still null.
                if (sourceId == null)
                {
                    sourceId = user.getSourceId();
                }

                userInfo.setSourceId(sourceId);

                //用户注销时不设置姓名、部门等详细信息
                if (user.getState() == 0)
                {
                    userInfo.setUserName(user.getUserName());
                    
                    // Phone numbers are sent only with the phone permission, and blank values go
                    // out as empty strings.
                    if( isPhoneAuth())
                    {
                        userInfo.setPhone(StringUtils.isBlank(user.getPhone()) ? "" : user.getPhone());
                        userInfo.setOfficePhone(StringUtils.isBlank(user.getOfficePhone()) ? "" : user.getOfficePhone());
                    }
                    
                    userInfo.setInnerId(user.getUserId());
                    userInfo.setLoginName(user.getLoginName());
                    
                    // Id card fields need their own permission, and the type is sent as its enum
                    // ordinal.
                    if(isIdCardNoAuth())
                    {
                        if (user.getIdCardType() != null)
                            userInfo.setIdCardType(user.getIdCardType().ordinal());

                        userInfo.setIdCardNo(user.getIdCardNo());
                    }
                    if (user.getSex() != null)
                        userInfo.setSex(user.getSex().name());

                    userInfo.setDuty(user.getDuty());
                    userInfo.setWorkno(user.getWorkno());

                    // A state 0 user with no matching department gets empty strings and no depts
                    // list.
                    if (sbDeptId != null)
                    {
                        userInfo.setUserDeptId(sbDeptId.toString());
                        userInfo.setOrderId(sbOrderId.toString());
                        userInfo.setDepts(depts);
                    }
                    else
                    {
                        userInfo.setUserDeptId("");
                        userInfo.setOrderId("");
                    }
                }

                items.add(userInfo);

                if (items.size() == count)
                    break;
            }
        }
        while (items.size() != count);

        result.setItems(items);

        // The token date is null through the first pass and becomes the current time once it ends,
        // as for departments.
        result.setNextToken(ListResult.toToken(updateTime,
                lastUserId == null ? null : lastUserId.toString()));

        return result;
    }
}
