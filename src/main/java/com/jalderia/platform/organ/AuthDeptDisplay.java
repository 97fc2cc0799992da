/*
 * Adapts AuthDeptTreeModel to the BaseTreeShow tree API, keyed by integer department id. Node
 * lookup, children and the leaf test all go to one model instance held by the display.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.crud.BaseTreeShow;
import com.jalderia.platform.commons.crud.SelectableTreeView;

import java.util.List;

import net.cyan.arachne.annotation.Service;

/**
 * 分权部门树的显示，用在列表页面的左边，选中一个部门后在右边显示这个部门的数据。只显示当前用户
 * 有权限的部门；有权限的顶层部门只有一个时它就是树的根，否则根是一个不可选的虚拟节点
 *
 */
@Service
public class AuthDeptDisplay extends BaseTreeShow<SimpleDeptInfo, Integer>
{
    private final AuthDeptTreeModel model = new AuthDeptTreeModel();

    public AuthDeptDisplay()
    {
    }

    public SimpleDeptInfo getRoot() throws Exception
    {
        // The children of the virtual root are the top authorised departments. When there is
        // exactly one, the user sees that department as the root instead of the hidden virtual
        // node.
        List<SimpleDeptInfo> tops = model.getChildren0(AuthDeptTreeModel.VIRTUAL_ROOT_ID);
        if (tops.size() == 1)
            return tops.get(0);

        return model.getRoot();
    }

    public SimpleDeptInfo getNode(Integer key) throws Exception
    {
        // The model looks nodes up by string id. The key -1 therefore maps back to the virtual
        // root.
        return model.getNode(key.toString());
    }

    public Integer getKey(SimpleDeptInfo node) throws Exception
    {
        return node.getDeptId();
    }

    public List<SimpleDeptInfo> getChildren(Integer parent) throws Exception
    {
        return model.getChildren0(parent);
    }

    public boolean hasChildren(SimpleDeptInfo node) throws Exception
    {
        return !model.isLeaf(node);
    }

    public String toString(SimpleDeptInfo node) throws Exception
    {
        return node.getDeptName();
    }

    protected Object createView() throws Exception
    {
        return new SelectableTreeView();
    }
}
