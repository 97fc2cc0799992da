/*
 * Runs a department-scoped list of mobile users and lets an operator choose which mobile apps each
 * may use. Search fields filter by linked user name and phone, and department filtering is built
 * in getComplexCondition from the chosen department or the authorized set. Each row's settings
 * button opens getAppPage, which loads the MoUser named by moUserId and its current appIds;
 * saveAppIds then replaces that user's app list after a department check. A MoUser's department is
 * read from its linked User and never written.
 */
package com.jalderia.mo;

import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.annotation.MenuId;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.DeptOwnedCrudUtils;
import com.jalderia.platform.commons.crud.DeptOwnedEditableCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.Null;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.view.BaseSimpleCell;
import net.cyan.nest.annotation.Inject;

@Service(url = "/mo/moappmanage")
public class MoAppManage extends DeptOwnedEditableCrud<MoUser, Integer>
{
    @Inject
    private MoDao dao;

    /**
     * Matches by pattern against the linked User's name, not a MoUser field, through the path
     * given in the annotation.
     */
    @Like("user.userName")
    private String userName;

    @Like
    private String phone;

    /**
     * Request parameter naming the MoUser that getMoUser loads; ignored once moUser is cached.
     */
    private Integer moUserId;

    private MoUser moUser;

    private List<MobileApp> mobileAppList;

    /**
     * Selected app ids; submitted values are kept, and only an empty or null list is filled from
     * the loaded user's apps.
     */
    private List<Integer> appIds;

    @MenuId
    protected String menuId;

    @Inject
    protected UserOnlineInfo userOnlineInfo;

    @NotSerialized
    protected Collection<Integer> authDeptIds;

    @Inject
    private OrganDao organDao;

    public MoAppManage()
    {
        addOrderBy("user.sortId");
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public Integer getMoUserId()
    {
        return moUserId;
    }

    public void setMoUserId(Integer moUserId)
    {
        this.moUserId = moUserId;
    }

    public List<Integer> getAppIds() throws Exception
    {
        // Example: a loaded user with apps 3 and 7 and no submitted ids yields [3, 7]; with no
        // user or no apps, appIds is returned as is, possibly null.
        if (CollectionUtils.isEmpty(appIds) && moUser != null && CollectionUtils.isNotEmpty(moUser.getAppList()))
        {
            appIds = new ArrayList<Integer>();

            for (MobileApp mobileApp : moUser.getAppList())
                appIds.add(mobileApp.getAppId());
        }

        return appIds;
    }

    public void setAppIds(List<Integer> appIds)
    {
        this.appIds = appIds;
    }

    public MoUser getMoUser() throws Exception
    {
        // Loads once; later calls return the cached entity even if moUserId changes, and a null id
        // leaves moUser null.
        if (moUser == null && !Null.isNull(moUserId))
            moUser = dao.load(MoUser.class, moUserId);

        return moUser;
    }

    public void setMoUser(MoUser moUser)
    {
        this.moUser = moUser;
    }

    public List<MobileApp> getMobileAppList() throws Exception
    {
        // Cached after the first non-empty load; an empty app table is queried again on every
        // call.
        if (CollectionUtils.isEmpty(mobileAppList))
            mobileAppList = dao.getAllEntities(MobileApp.class);

        return mobileAppList;
    }

    @Override
    protected boolean isSelf()
    {
        return userOnlineInfo.isSelf(menuId);
    }

    @Override
    public Collection<Integer> getAuthDeptIds()
    {
        return authDeptIds;
    }

    @Override
    @AuthDeptIds
    protected void setAuthDeptIds(Collection<Integer> authDeptIds)
    {
        this.authDeptIds = authDeptIds;
    }

    @Override
    @NotCondition
    public Collection<Integer> getQueryDeptIds()
    {
        return super.getQueryDeptIds();
    }

    @Override
    public Integer getDeptId(MoUser entity) throws Exception
    {
        User user = organDao.getUser(entity.getUserId());
        if (user == null)
            return null;

        Collection<Integer> authDeptIds = getAuthDeptIds();
        List<Dept> depts = user.getDepts();
        for (Dept dept : depts)
        {
            Integer deptId = dept.getDeptId();
            if (authDeptIds == null || authDeptIds.contains(deptId))
                return deptId;
        }

        return depts.get(0).getDeptId();
    }

    @Override
    public List<Integer> getDeptIds(Collection<Integer> keys) throws Exception
    {
        List<Integer> deptIds = new ArrayList<Integer>();

        Collection<Integer> authDeptIds = getAuthDeptIds();
        for (Integer key : keys)
        {
            MoUser moUser = getEntity(key);
            List<Dept> depts = moUser.getUser().getDepts();
            boolean b = false;
            for (Dept dept : depts)
            {
                Integer deptId = dept.getDeptId();
                if (authDeptIds == null || authDeptIds.contains(deptId))
                {
                    deptIds.add(deptId);
                    b = true;
                    break;
                }
            }

            if (!b)
            {
                for (Dept dept : depts)
                    deptIds.add(dept.getDeptId());
            }
        }

        return deptIds;
    }

    /**
     * Does nothing: departments come only from the linked User, so nothing about them is stored on
     * MoUser.
     */
    @Override
    public void setDeptId(MoUser entity, Integer deptId) throws Exception
    {
    }

    @Override
    @NotCondition
    public Integer getDeptId()
    {
        return super.getDeptId();
    }

    @Override
    public void initEntity(MoUser entity) throws Exception
    {
        // On a self-only menu a new record is tied to the logged-in user, with that User loaded
        // onto it.
        if (isSelf())
        {
            entity.setUserId(userOnlineInfo.getUserId());
            entity.setUser(organDao.getUser(entity.getUserId()));
        }
    }

    @Override
    public String getOrderField()
    {
        return null;
    }

    protected String getComplexCondition() throws Exception
    {
        // Both department getters carry @NotCondition, so department filtering comes only from
        // these clauses over the user's departments; a chosen deptId takes priority over the
        // authorized set, and when both are null no clause is returned.
        if (getDeptId() != null)
            return "exists d in user.depts : d.deptId=:deptId";

        if (getQueryDeptIds() != null)
            return "exists d in user.depts : d.deptId in :queryDeptIds";

        return null;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);

        view.addComponent("用户名", "userName");

        if (!isSelf())
        {
            Collection<Integer> authDeptIds = getAuthDeptIds();
            // The department search field appears only when the viewer may see more than one
            // department or is unrestricted.
            if(authDeptIds == null || authDeptIds.size() > 1)
                view.addComponent("部门", "deptIds");
        }

        view.addComponent("手机号码", "phone");

        view.addColumn("用户名", "user.userName").setWidth("150");
        view.addColumn("所属部门", "user.allDeptName()").setAutoExpand(true);
        view.addColumn("手机号码", "phone");

        view.addColumn("开通应用", new BaseSimpleCell()
        {
            // Joins app names with the ideographic comma, e.g. apps A and B give A、B; a user with
            // no apps gives an empty string.
            public Object getValue(Object object) throws Exception
            {
                MoUser moUser = (MoUser) object;
                List<MobileApp> appList = moUser.getAppList();
                if (CollectionUtils.isNotEmpty(appList))
                {
                    StringBuilder sb = new StringBuilder();
                    for (MobileApp app : appList)
                    {
                        if (sb.length() > 0)
                            sb.append("、");

                        sb.append(app.getAppName());
                    }

                    return sb.toString();
                }

                return "";
            }
        });

        // The button calls setApp from the imported mo_app.js with the row's moUserId.
        view.addColumn("设置", Buttons.getButton("设置", "setApp(${moUserId})")).setWidth("40");

        view.addButton(Buttons.query());

        view.importJs("/mo/mo_app.js");

        return view;
    }

    @Service(url = "/mo/set/app")
    public String getAppPage() throws Exception
    {
        // Called for their side effect: they load moUser and appIds before the template renders.
        getMoUser();
        getAppIds();

        return "/mo/mo_app.ptl";
    }

    @Service
    public void saveAppIds(List<Integer> appIdList) throws Exception
    {
        // Builds stubs carrying only app ids; a null list leaves the user with no apps.
        ArrayList<MobileApp> appList = new ArrayList<MobileApp>();
        if (appIdList != null)
        {
            for (Integer appId : appIdList)
            {
                MobileApp mobileApp = new MobileApp();
                mobileApp.setAppId(appId);

                appList.add(mobileApp);
            }
        }

        // The target must be the logged-in user, or belong to a department the user governs, as on save.
        MoUser target = getMoUser();
        if (!Objects.equals(target.getUserId(), userOnlineInfo.getUserId()))
            DeptOwnedCrudUtils.checkDeptAuth(getAuthDeptIds(), getDeptId(target));

        // Replaces the whole list; getMoUser returns the same cached entity, so saving the moUser
        // field persists it.
        getMoUser().setAppList(appList);

        dao.save(moUser);
    }
}
