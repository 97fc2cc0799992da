/*
 * Public user lookup list built on the user configuration query. It adds partial-match filters on
 * phone and station name, lists only users in state 0, and applies the default department before
 * the list is shown. The view pairs an authorised-department panel with a table of name,
 * departments, sex and phones, and offers query and export to a spreadsheet titled 内部通讯录.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.exporters.ExportParameters;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.Inject;

/**
 * 用户查询，用于公共的人员选择
 *
 */
@Service(url = "/UserQuery2")
public class UserQuery2 extends UserConfigCrud
{
    @Like
    private String phone;

    @Like
    private String stationName;

    @Inject
    private OrganDao dao;

    public UserQuery2()
    {
        setAll(true);
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getStationName()
    {
        return stationName;
    }

    public void setStationName(String stationName)
    {
        this.stationName = stationName;
    }

    public boolean isAdminUser()
    {
        return userOnlineInfo.isAdmin();
    }

    /**
     * Creates the authorised department tree on first access and keeps it in the inherited
     * deptTree field.
     */
    public AuthDeptTreeModel getDeptTree()
    {
        if (deptTree == null)
            deptTree = new AuthDeptTreeModel();

        return deptTree;
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();

        // The base preparation runs first, and the default department is applied after it.
        setDefaultDeptId();
    }

    protected String getCondition() throws Exception
    {
        // Extra clauses are appended to the inherited condition with "and", so they only narrow
        // its result.
        StringBuilder buffer = new StringBuilder(super.getCondition());

        buffer.append(" and user.phone like ?phone");
        // The station clause is added only when a station name was entered; it matches users who
        // have at least one station whose name is like the input.
        if (!StringUtils.isEmpty(stationName))
            buffer.append(" and (exists s in stations : stationName like :stationName)");

        buffer.append(" and user.state=0");
        return buffer.toString();
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new ComplexTableView(new AuthDeptDisplay(), "deptId",
                false);

        view.addComponent("姓名", "userName");
        view.addComponent("电话", "phone");
        view.addComponent("岗位", "stationName");

        // Only the department column is left orderable; every other column is marked
        // non-orderable.
        view.addColumn("姓名", new FieldCell("userName").setOrderable(false)).setWidth("150");
        view.addColumn("所属部门", "allSimpleDeptName()");
        view.addColumn("性别", new FieldCell("sex").setOrderable(false));
        view.addColumn("手机号码", new FieldCell("phone").setOrderable(false)).setWidth("150");
        view.addColumn("办公电话", new FieldCell("officePhone").setOrderable(false)).setWidth("150");

        view.addButton(Buttons.query());
        view.addButton(Buttons.export("xls"));

        return view;
    }
    
    protected ExportParameters getExportParameters() throws Exception
    {
        return new ExportParameters("内部通讯录");
    }

}
