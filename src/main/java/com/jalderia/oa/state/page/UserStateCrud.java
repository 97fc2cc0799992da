/*
 * Lists, with their current state, the users of the selected department whom the current user may
 * see, in a paged table. The same class supplies the department tree behind the rootDeptId
 * selector. loadList resolves the departments granted for deptUserGoto and the users in them,
 * keeps both in fields, and then queries users joined to their states. The department column reads
 * deptUserGotos and rootDeptId again while rows render, so it depends on loadList having filled
 * them first. Subclasses replace both steps but inherit the injected services and fields.
 */
package com.jalderia.oa.state.page;

import com.jalderia.oa.state.dao.UserStateDao;
import com.jalderia.oa.state.entity.UserStateType;
import com.jalderia.oa.state.util.DateStatusUtil;
import com.jalderia.platform.annotation.DeptId;
import com.jalderia.platform.commons.crud.BaseListCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.AuthDeptTreeModel;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.view.CellDisplayer;
import net.cyan.nest.annotation.Inject;

@Service(url = "/oa/deptUser/goto")
public class UserStateCrud extends BaseListCrud<Map>
{
    @Inject
    protected UserOnlineInfo userOnlineInfo;

    @Inject
    protected UserStateDao userStateDao;

    protected List<Integer> userIdList;

    /**
     * 部门人员去向所有权限部门id
     */
    protected Collection<Integer> deptUserGotos;

    protected List<Integer> deptsLsit;

    @DeptId
    protected Integer deptId;

    protected Integer rootDeptId;

    protected AuthDeptTreeModel deptTree;

    @Override
    protected void loadList() throws Exception
    {
        // The left join keeps users who have no UserState row, with their state columns null. A
        // user appears only if they are in userIdList and also belong to the selected department.
        String oql = "select u.userId id,u.userName name,us.userStateType state,us.stateDate date,us.endTime endTime,us.remark remark from User u"
                + " left outer join UserState us on u.userId = us.userId where u.userId in :1 and u.userId in (select userId from UserDept where deptId=?2)";
        //权限部门
        deptUserGotos = userOnlineInfo.getAuthDeptIds("deptUserGoto");
        // 该权限下所有人员id
        userIdList = userStateDao.countDeptUser(deptUserGotos);
        List<Map> dataList = userStateDao.oqlQuery(oql, Map.class, this.userIdList, rootDeptId);

        setAllList(dataList);
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);
        view.addComponent("部门", "rootDeptId");
        view.addColumn("姓名", "name").setWidth("150px");
        view.addColumn("所属科室", (CellDisplayer) o -> {
            Map map = (Map) o;
            Integer id = (Integer) map.get("id");
            // Passes the authorised departments and the selected department along with the user
            // id, so the names depend on deptUserGotos set by loadList. This runs one query for
            // each rendered row.
            List<String> deptStrs = userStateDao.getDeptsName(deptUserGotos, id, rootDeptId);
            return String.join(",", deptStrs);
        }).setWidth("350px");
        view.addColumn("状态", (CellDisplayer) o -> {
            Map map = (Map) o;
            Date date = (Date) map.get("date");
            Object endTime = map.get("endTime");
            return DateStatusUtil.displayStateFont(map.get("state"), (Date) endTime, date);
        }).setWidth("250px");
        view.addColumn("备注", "remark").setWidth("350px");
        view.addColumn("修改", (CellDisplayer) cell -> {
            Map map = (Map) cell;
            // a user who never set a state is 在岗, as the state column shows
            Object state = map.get("state") == null ? UserStateType.WORKING : map.get("state");
            return "<a onclick=System.showModal(\"/oa/editOtherState/" + state + "-" + map.get("id") + "\")>修改</a>";
        });
        view.defaultInit(false);
        return view;
    }

    @Select(field = "rootDeptId")
    public AuthDeptTreeModel getDeptTree()
    {
        // Built on the first request and reused afterwards, so each instance creates the
        // selector's tree at most once.
        if (deptTree == null)
            deptTree = new AuthDeptTreeModel();

        return deptTree;
    }

    public List<Integer> getDeptsLsit()
    {
        return deptsLsit;
    }

    public void setDeptsLsit(List<Integer> deptsLsit)
    {
        this.deptsLsit = deptsLsit;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getRootDeptId()
    {
        return rootDeptId;
    }

    public void setRootDeptId(Integer rootDeptId)
    {
        this.rootDeptId = rootDeptId;
    }
}
