/*
 * Pulls department and user records from a remote organisation API page by page and writes them
 * into the local organisation store. syn runs departments before users, so each user can be linked
 * to departments that were already saved. Each feed resumes from a continuation token kept in
 * configuration and stores the token returned by each page, so the next run continues where this
 * one stopped. After at least one non-empty department page, the department tree is rebuilt from
 * root id 1. Once a record is saved, the injected OrganSource beans are offered its source id in
 * turn, stopping at the first that returns true.
 */
package com.jalderia.platform.organ.in;

import com.jalderia.in.ListResult;
import com.jalderia.platform.commons.IdCardType;
import com.jalderia.platform.commons.Sex;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptCrud;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.OrganSource;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserDept;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.UUID;
import net.cyan.crud.CrudAdvice;
import net.cyan.nest.annotation.BeanList;
import net.cyan.nest.annotation.Inject;

/**
 * 机构用户同步服务
 **/
public class OrganInterfaceSynService
{
    /**
     * May be null; when it is, the source-id step after each save is skipped.
     */
    @BeanList
    private List<OrganSource> organSources;

    @Inject
    private OrganInterfaceApi api;

    @Inject
    private OrganDao dao;

    /**
     * Configuration keys under which the continuation tokens of the user and department feeds are
     * kept between runs.
     */
    public static final String USER_API_NEXT_TOKEN = "USER_API_NEXT_TOKEN";
    public static final String DEPT_API_NEXT_TOKEN = "DEPT_API_NEXT_TOKEN";

    /**
     * 同步机构用户
     */
    public void syn()
    {
        try
        {
            // Departments go first because saveUserData finds a user's departments by uuid and
            // drops any that are not yet saved.
            synDepts();
            synUsers();
        } catch (Exception e)
        {
            // A failure in the department sync skips the user sync entirely, and callers of syn
            // never see the exception because it is only logged.
            Tools.log(e);
        }
    }

    /**
     * 初始化dept树结构
     */
    @Transactional
    public void initDeptTree() throws Exception
    {
        // initTree runs between CrudAdvice.before and after; on failure catchHandle runs before
        // the throwable reaches Tools.handleException, and finallyHandle runs in every case.
        DeptCrud deptCrud = Tools.getBean(DeptCrud.class);
        try
        {
            CrudAdvice.before(deptCrud);
            // Rebuilds the tree from department id 1, the root that saveDeptData uses as the
            // default parent.
            deptCrud.initTree(1);
            CrudAdvice.after(deptCrud, null);
        } catch (Throwable ex)
        {
            CrudAdvice.catchHandle(deptCrud, ex);
            Tools.handleException(ex);
        } finally
        {
            CrudAdvice.finallyHandle(deptCrud);
        }
        Dept.setUpdated();
    }

    public void synDepts() throws Exception
    {
        // Starts from the token stored by the previous run.
        String nextToken = Tools.getConfig(DEPT_API_NEXT_TOKEN);

        // Set on the first page that has items, so the tree rebuild is skipped when no department
        // was received.
        boolean hasDepts = false;

        while (true)
        {
            ListResult<DeptInfo> result = api.getDeptInfoList(nextToken);

            // An empty page ends the loop, but its token is still stored. Example: page A with 3
            // items and token t1, then page B, which is empty, with token t2, gives three saves, a
            // stored token of t2 and one tree rebuild.
            if (CollectionUtils.isEmpty(result.getItems()))
            {
                nextToken = result.getNextToken();
                // An empty token never replaces the stored one, so the last known position is
                // kept.
                if (!StringUtils.isEmpty(nextToken))
                    Tools.setConfig(DEPT_API_NEXT_TOKEN, nextToken);

                if (hasDepts)
                    this.initDeptTree();

                break;
            }

            hasDepts = true;

            for (DeptInfo dept : result.getItems())
            {
                saveDeptData(dept);
            }

            nextToken = result.getNextToken();
            // The token is stored after every page, so if a later page fails, the next run resumes
            // after the pages already saved rather than from the start.
            if (!StringUtils.isEmpty(nextToken))
                Tools.setConfig(DEPT_API_NEXT_TOKEN, nextToken);
        }
    }

    public void synUsers() throws Exception
    {
        String nextToken = Tools.getConfig(USER_API_NEXT_TOKEN);

        while (true)
        {
            ListResult<UserInfo> result = api.getUserInfoList(nextToken);

            if (CollectionUtils.isEmpty(result.getItems()))
            {
                nextToken = result.getNextToken();
                // A blank token does not replace the stored one.
                if(StringUtils.isNotBlank(nextToken))
                    Tools.setConfig(USER_API_NEXT_TOKEN, nextToken);
                break;
            }

            for (UserInfo user : result.getItems())
            {
                saveUserData(user);
            }

            nextToken = result.getNextToken();
            // Saved per page, so the pages already processed are not fetched again after a
            // failure.
            if (!StringUtils.isEmpty(nextToken))
                Tools.setConfig(USER_API_NEXT_TOKEN, nextToken);
        }
    }

    public void saveDeptData(DeptInfo data) throws Exception
    {
        Dept dept;
        // A record with a local numeric id is matched by that id; a record without one is matched
        // by its remote uuid.
        if (!Null.isNull(data.getInnerId()))
        {
            // Id 1 is the root. Only its id and uuid are written: no name, parent or state is
            // copied, and no source id is passed on.
            if (data.getInnerId() == 1)
            {
                dept = new Dept();
                dept.setDeptId(1);
                dept.setUuid(data.getDeptId());
                dao.save(dept);
                return;
            }
            dept = dao.getDept(data.getInnerId());
            // An unknown id creates a new department that keeps the incoming id, so local ids
            // follow the feed.
            if (dept == null)
            {
                dept = new Dept();
                dept.setDeptId(data.getInnerId());
            }
        } else
        {
            dept = dao.getDeptByUUID(data.getDeptId());
            if (dept == null)
            {
                // A department found by neither id nor uuid is created here without a dept id.
                dept = new Dept();
            }
        }
        dept.setUuid(data.getDeptId());
        dept.setDeptName(data.getDeptName());
        dept.setDivisionCode(data.getDivisionCode());
        dept.setDeptCode(data.getDeptCode());
        dept.setOrgCode(data.getOrgCode());
        dept.setShortCode(data.getShortCode());
        dept.setUnifiedSocialCode(data.getUnifiedSocialCode());
        dept.setSourceId(data.getSourceId());
        // The parent is looked up by uuid, so it must already have been saved, either earlier on
        // this page or on an earlier page. If it is missing, the miss is only logged and the
        // department's parent is left as it was.
        if (StringUtils.isNotEmpty(data.getParentDeptId())) {
            Dept parent = dao.getDeptByUUID(data.getParentDeptId());
            if (Objects.nonNull(parent)) {
                dept.setParentDeptId(parent.getDeptId());
            } else {
                Tools.log("ParentDeptId:" + data.getParentDeptId() + "  ,can not find parentDept");
            }
        } else {
            // A department with no parent uuid goes directly under root 1.
            dept.setParentDeptId(1);
        }
        dept.setState(data.getState());
        dept.setOrderId(data.getOrderId());
        dao.save(dept);

        // Only a non-empty source id is passed on. Sources are tried in list order until one
        // returns true.
        if (!StringUtils.isEmpty(data.getSourceId()) && organSources != null)
        {
            for (OrganSource source : organSources)
            {
                if (source.saveDeptSourceId(dept, data.getSourceId()))
                    break;
            }
        }
    }

    public void saveUserData(UserInfo data) throws Exception
    {
        User user;
        // Matching works as it does for departments. A new user gets a random password from
        // UUID.uuid.
        if (!Null.isNull(data.getInnerId()))
        {
            user = dao.getUser(data.getInnerId());
            if (user == null)
            {
                user = new User();
                user.setPassword(UUID.uuid());
                user.setUserId(data.getInnerId());
            }
        } else
        {
            user = dao.getUserByUUID(data.getUserId());
            if (user == null)
            {
                user = new User();
                user.setPassword(UUID.uuid());
            }
        }

        // A user with no stored state, which includes every new user, is only written when the
        // incoming state is 0. Example: a new record with state 1 returns here without being
        // saved, and one with state 0 is saved.
        if(Objects.isNull(user.getState()) && data.getState() != 0){
            return;
        }

        // Login name, id card and phones are only overwritten by non-empty values. Name, duty,
        // work number and source id are always overwritten, even with empty values.
        if (!StringUtils.isEmpty(data.getLoginName()))
            user.setLoginName(data.getLoginName());

        if (!StringUtils.isEmpty(data.getIdCardNo()))
        {
            user.setIdCardNo(data.getIdCardNo());
            // When an id number arrives without a type, an existing type is kept, and only a
            // missing type defaults to IDENTIFICATION.
            if(data.getIdCardType() != null){
                user.setIdCardType(DataConvert.getEnumValue(IdCardType.class, data.getIdCardType()));
            }else{
                if(user.getIdCardType() == null){
                    user.setIdCardType(IdCardType.IDENTIFICATION);
                }
            }
        }

        user.setUserName(data.getUserName());
        user.setUuid(data.getUserId());
        if (!StringUtils.isEmpty(data.getPhone()))
            user.setPhone(data.getPhone());
        if (!StringUtils.isEmpty(data.getOfficePhone()))
            user.setOfficePhone(data.getOfficePhone());
        user.setDuty(data.getDuty());
        user.setWorkno(data.getWorkno());
        user.setSourceId(data.getSourceId());
        if (StringUtils.isNotEmpty(data.getSex()))
            user.setSex(DataConvert.convertEnum(Sex.class, data.getSex()));
        user.setState(data.getState());

        // The membership list is built fresh and replaces the user's previous one. It is empty
        // when no department ids are given.
        List<UserDept> userDepts = new ArrayList<>();

        if (StringUtils.isNotEmpty(data.getUserDeptId()))
        {
            // Department ids and order ids are parallel comma-separated lists matched by position.
            // Example: "d1,d2,d3" with "5,7" gives d1 order 5, d2 order 7 and d3 no order. An
            // unknown department uuid is skipped, but it still takes up its position in the order
            // list.
            String[] deptIds = data.getUserDeptId().split(",");
            String[] orderIds = null;
            if(!StringUtils.isEmpty(data.getOrderId())) {
                orderIds = data.getOrderId().split(",");
            }
           //设置主排序字段
            for (int i = 0;i<deptIds.length;i++)
            {
                String deptUUId  = deptIds[i];
                Dept dept = dao.getDeptByUUID(deptUUId);
                if (dept != null)
                {
                    UserDept userDept = new UserDept();
                    userDept.setDeptId(dept.getDeptId());
                    if(orderIds != null && orderIds.length>i) {
                        // A non-numeric order entry makes Integer.valueOf throw, so this user is
                        // not saved and the rest of the user sync stops.
                        userDept.setOrderId(Integer.valueOf(orderIds[i]));
                    }
                    userDepts.add(userDept);
                }
            }
        }

        user.setUserDepts(userDepts);

        dao.save(user);

        // Passes the source id on in the same way as for departments, after the user is saved.
        if (!StringUtils.isEmpty(data.getSourceId()) && organSources != null)
        {
            for (OrganSource source : organSources)
            {
                if (source.saveUserSourceId(user, data.getSourceId()))
                    break;
            }
        }
    }
}
