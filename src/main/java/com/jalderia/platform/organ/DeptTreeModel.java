/*
 * Page tree model showing the department tree from rootId, or from department 1 when none is set,
 * with every node selectable. Nodes load on demand through DeptService: children come from
 * subDepts, node ids are department ids as strings, and getNode turns them back into departments.
 */
package com.jalderia.platform.organ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.components.AbstractPageTreeModel;
import net.cyan.arachne.components.SelectableModel;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 部门树，从指定的部门（默认为根部门）开始显示所有正常的部门
 *
 */
public class DeptTreeModel extends AbstractPageTreeModel<SimpleDeptInfo>
        implements SelectableModel<SimpleDeptInfo>, Serializable
{
    private static final long serialVersionUID = 3526208514472921398L;

    /**
     * 根部门的id
     */
    protected static final Integer ROOT_DEPT_ID = 1;

    /**
     * Static and injected, so every instance, including one restored from serialized form, can
     * obtain the service.
     */
    @Inject
    private static Provider<DeptService> serviceProvider;

    /**
     * Transient so the service is not serialized; getService fetches it again from the provider on
     * first use.
     */
    private transient DeptService service;

    private Integer rootId;

    /**
     * 是否显示复选框，可以选择多个部门
     */
    private boolean showBox;

    public DeptTreeModel()
    {
    }

    protected DeptService getService()
    {
        if (service == null)
            service = serviceProvider.get();

        return service;
    }

    public Integer getRootId()
    {
        return rootId;
    }

    public void setRootId(Integer rootId)
    {
        this.rootId = rootId;
    }

    public boolean isShowBox()
    {
        return showBox;
    }

    public void setShowBox(boolean showBox)
    {
        this.showBox = showBox;
    }

    public SimpleDeptInfo getRoot() throws Exception
    {
        return getService().getDept(rootId == null ? ROOT_DEPT_ID : rootId);
    }

    protected List<SimpleDeptInfo> loadChildren(SimpleDeptInfo parent) throws Exception
    {
        return getChildren0(parent.getDeptId());
    }

    /**
     * 一个部门的下级部门
     *
     * @param parent 部门id
     * @return 下级部门，部门不存在时为空列表
     * @throws Exception 读取部门时的异常
     */
    protected List<SimpleDeptInfo> getChildren0(Integer parent) throws Exception
    {
        DeptInfo dept = getService().getDept(parent);
        if (dept == null)
            return new ArrayList<SimpleDeptInfo>();

        // Copied into a new list so it can be returned as a list of the wider SimpleDeptInfo type.
        return new ArrayList<SimpleDeptInfo>(dept.subDepts());
    }

    public String getId(SimpleDeptInfo dept) throws Exception
    {
        return dept.getDeptId().toString();
    }

    public SimpleDeptInfo getNode(String id) throws Exception
    {
        // Integer.valueOf throws NumberFormatException for an id that is not a number.
        return getService().getDept(Integer.valueOf(id));
    }

    public boolean isLeaf(SimpleDeptInfo dept) throws Exception
    {
        // Decides by loading the children, so each leaf test reads the department and its
        // subDepts.
        return getChildren0(dept.getDeptId()).isEmpty();
    }

    public boolean isSelectable(SimpleDeptInfo dept) throws Exception
    {
        return true;
    }
}
