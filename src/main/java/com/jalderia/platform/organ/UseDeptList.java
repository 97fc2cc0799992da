/*
 * Query-only list of user-to-department links, filtered by a partial user name and exportable to a
 * spreadsheet titled 用户列表. Rows are sorted by the department's left value and then by the link's
 * order id, and each row is keyed by its department id and user id.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.exporters.ExportParameters;

/**
 * 用户部门关系查询，主要用来导出用户
 *
 */
@Service(url = "/UserDeptQuery")
public class UseDeptList extends BaseQueryCrud<UserDept, String>
{
    @Like("user.userName")
    private String userName;

    public UseDeptList()
    {
        // Sorting by department first keeps each department's rows adjacent, which is what lets
        // the merged department column span them.
        addOrderBy("dept.leftValue", OrderType.asc);
        addOrderBy("orderId",OrderType.asc);
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getKey(UserDept entity) throws Exception
    {
        // Department id first, then user id, joined by a comma; for example, department 5 and user
        // 12 give "5,12".
        return entity.getDeptId() + "," + entity.getUserId();
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);

        view.addComponent("姓名", "userName");

        view.addButton(Buttons.query());
        view.addButton(Buttons.export("xls"));

        view.addColumn("部门", "dept.deptName").setMerge(true).setWidth("400");
        view.addColumn("姓名", "user.userName").setWidth("150");
        view.addColumn("性别", "user.sex");
        view.addColumn("电话", "user.phone").setWidth("150");

        return view;
    }
    
    protected ExportParameters getExportParameters() throws Exception
    {
        return new ExportParameters("用户列表");
    }
}
