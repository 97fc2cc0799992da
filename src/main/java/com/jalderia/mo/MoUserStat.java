/*
 * Counts distinct users holding a MoUser record per department, largest count first. Each MoUser
 * is inner-joined to its User and left-joined to departments containing that user, then grouped by
 * department name and id.
 */
package com.jalderia.mo;

import com.jalderia.platform.commons.crud.BaseStatCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.util.JoinType;

@Service(url ="/mo/user/stat")
public class MoUserStat extends BaseStatCrud<MoUser>
{
    protected void initStats() throws Exception
    {
        join(User.class,"usr","usr.userId = mouser.userId",JoinType.inner);
        // The left join keeps users without a department in one null-department group; a user in
        // two departments counts in both.
        join(Dept.class,"dept","usr in dept.users",JoinType.left);
        addStat("deptName","dept.deptName");
        addStat("userCount","count(distinct usr)");

        setGroupField("dept.deptName,dept.deptId");

        addOrderBy("userCount", OrderType.desc);
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);

        view.addColumn("部门", "deptName");
        view.addColumn("开通用户数量","userCount");

        return view;
    }
}
