/*
 * Shows where the department leaders are, in a paged table. It reuses the injected services, the
 * rootDeptId selector and the department tree from UserStateCrud, but replaces both the query and
 * the columns. loadList fetches one row per leader role in the selected department. createListView
 * renders those maps, working out department names and a coloured state label for each row as it
 * is drawn.
 */
package com.jalderia.oa.state.page;

import com.jalderia.oa.state.entity.UserStateType;
import com.jalderia.oa.state.util.DateStatusUtil;
import com.jalderia.platform.commons.crud.PageTableView;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.view.CellDisplayer;

/**
 * 部门领导去向
 *
 */
@Service(url = "/oa/leader/goto")
public class LeaderStateCrud extends UserStateCrud
{
    protected void loadList() throws Exception
    {
        // Starts from UserRole and left-joins UserState, so a leader with no state row still
        // appears, with a null state, endTime and remark. stateDate is selected twice, as
        // stateDate and as date, and only date feeds the state column.
        String oql = "select ur.userId id,ur.user.userName name,us.userStateType state,us.stateDate stateDate,us.endTime endTime,"
                + "us.stateDate date,us.remark remark from UserRole ur left outer join UserState us"
                + " on ur.userId = us.userId where ur.role.roleName='部门领导' and ur.deptId in ?1 and ur.user.state=0 and ur.deptId = ?2";
        //权限部门
        Collection<Integer> deptUserGotos = userOnlineInfo.getAuthDeptIds("leaderGoto");
        //该权限下所有领导id集合
        List<Map> dataList = userStateDao.oqlQuery(oql, Map.class, deptUserGotos, rootDeptId);
        setAllList(dataList);
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);
        view.addTop("部门领导去向");
        view.addComponent("部门", "rootDeptId");
        view.addColumn("姓名", "name").setWidth("150px");
        view.addColumn("所属科室", (CellDisplayer) o -> {
            Map map = (Map) o;
            Integer id = (Integer) map.get("id");
            // Runs one DAO query for each rendered row and joins the leader's department names
            // with commas; an empty list gives an empty cell.
            List<String> deptStrs = userStateDao.getLeaderDeptsName(id);
            return String.join(",", deptStrs);
        }).setWidth("350px");
        view.addColumn("状态", (CellDisplayer) o -> {
            Map map = (Map) o;
            Object date = map.get("date");
            Object endTime = map.get("endTime");
            return DateStatusUtil.displayStateFont(map.get("state"), (Date) endTime, (Date) date);
        }).setWidth("250px");
        view.addColumn("备注", "remark").setWidth("250px");
        view.addColumn("修改", (CellDisplayer) cell -> {
            Map map = (Map) cell;
            // a leader who never set a state is 在岗, as the state column shows
            Object state = map.get("state") == null ? UserStateType.WORKING : map.get("state");
            return "<a onclick=System.showModal(\"/oa/editOtherState/" + state + "-" + map.get("id") + "\")>修改</a>";
        });
        view.defaultInit(false);
        return view;
    }
}
