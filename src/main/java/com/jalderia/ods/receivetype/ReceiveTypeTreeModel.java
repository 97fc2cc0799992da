/*
 * Gives a picker tree of one department's receive types, optionally narrowed to one type value.
 * Callers set deptId and type before children are loaded. The hidden root with key 0 loads the
 * department's top-level types through the DAO. Every other node returns its own children list,
 * filtered by type when one is set.
 */
package com.jalderia.ods.receivetype;

import com.jalderia.platform.commons.components.EntityPageTreeModel;

import java.util.ArrayList;
import java.util.List;

import net.cyan.nest.annotation.Inject;

/**
 * 部门的收文类别树，用于选择收文类别。根节点是不显示的虚拟节点（id为0）
 */
public class ReceiveTypeTreeModel extends EntityPageTreeModel<ReceiveType>
{
    @Inject
    private ReceiveTypeDao dao;

    private Integer deptId;

    /**
     * 类别的用途，为null时显示所有类别
     */
    private Integer type;

    /**
     * Cached so that every getRoot call returns the same node instance.
     */
    private ReceiveType root;

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    @Override
    protected Object getRootKey() throws Exception
    {
        return 0;
    }

    @Override
    public ReceiveType getRoot() throws Exception
    {
        if (root == null)
        {
            root = new ReceiveType();
            root.setReceiveTypeId(0);
            root.setReceiveTypeName("收文类别");
        }

        return root;
    }

    @Override
    public ReceiveType getNode(String id) throws Exception
    {
        // The string key "0" maps to the synthetic root; any other id goes to the parent model's
        // lookup.
        if ("0".equals(id))
            return getRoot();

        return super.getNode(id);
    }

    public Boolean isRootVisible()
    {
        return false;
    }

    @Override
    protected List<ReceiveType> loadChildren(ReceiveType parent) throws Exception
    {
        // At the root, the type filter is applied in the query itself when type is set.
        if (parent.getReceiveTypeId() == 0)
            return type == null ? dao.getRootReceiveTypes(deptId) : dao.getRootReceiveTypes(deptId, type);

        List<ReceiveType> children = parent.getChildren();
        // Without a type filter, the entity's own list is returned as is, which may be null.
        if (type == null || children == null)
            return children;

        // Filtered children go into a new list so the entity's list is untouched; a child whose
        // type is null never matches.
        List<ReceiveType> result = new ArrayList<ReceiveType>(children.size());
        for (ReceiveType child : children)
        {
            if (type.equals(child.getType()))
                result.add(child);
        }

        return result;
    }
}
