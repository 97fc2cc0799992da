/*
 * Maintains department mapping records, each pairing a source department with a target department.
 * The list view is filtered by a department picker bound to deptId, and the condition applies that
 * value to the source department. The dialog edits both ends of a mapping. All three department
 * fields draw their choices from one AuthDeptTreeModel, which is fetched lazily from Tools.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;

import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;

/**
 * 部门映射表维护
 */
@Service(url = "/deptmap")
public class DeptMapCrud extends BaseNormalCrud<DeptMap, Integer>
{
    /**
     * Filter value from the list view's department picker. It is bound into the query as the
     * required source department.
     */
    private Integer deptId;

    /**
     * 原部门
     */
    private Integer fromDeptId;

    /**
     * 新部门
     */
    private Integer toDeptId;

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getFromDeptId()
    {
        return fromDeptId;
    }

    public void setFromDeptId(Integer fromDeptId)
    {
        this.fromDeptId = fromDeptId;
    }

    public Integer getToDeptId()
    {
        return toDeptId;
    }

    public void setToDeptId(Integer toDeptId)
    {
        this.toDeptId = toDeptId;
    }

    protected String getComplexCondition() throws Exception
    {
        return "fromDeptId=?deptId";
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addComponent("部门", "deptId");

        // Names come through the fromDept and toDept associations, so the list shows department
        // names rather than raw ids.
        view.addColumn("原节点", "fromDept.deptName");
        view.addColumn("目标节点", "toDept.deptName");

        view.addDefaultButtons();

        return view;
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        view.addComponent("原节点", "fromDeptId", true);
        view.addComponent("目标节点", "toDeptId", true);

        view.addDefaultButtons();

        return view;
    }

    private AuthDeptTreeModel deptTreeModel;

    /**
     * One tree model serves the list filter and both dialog fields. It is looked up on first use
     * and then cached in this instance.
     */
    @Select(field = {"deptId", "entity.fromDeptId", "entity.toDeptId"})
    public AuthDeptTreeModel getDeptTreeModel() throws Exception
    {
        if (deptTreeModel == null)
            deptTreeModel = Tools.getBean(AuthDeptTreeModel.class);

        return deptTreeModel;
    }
}
