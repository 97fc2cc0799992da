/*
 * Feeds a selection tree for one statistics type: the type is the root, its tables are the next
 * level, and each table's items are the leaves, which are the only nodes that can be picked.
 * Setting typeId clears the cached root, and getRoot then loads it lazily through the injected
 * StatDao. Node ids carry a "type_" or "table_" prefix, while item ids are bare numbers, and
 * getNode parses them back the same way.
 */
package com.jalderia.platform.stat;

import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.components.AbstractPageTreeModel;
import net.cyan.nest.annotation.Inject;

/**
 * 一个统计分类下的数据表和数据项构成的树，用于选择数据项，只有数据项可以选中
 *
 */
public class StatItemTree extends AbstractPageTreeModel<Object>
{
    /**
     * Injected by the container; the tree cannot load anything until this is set.
     */
    @Inject
    private StatDao dao;

    private Integer typeId;

    /**
     * Cached root, filled on the first getRoot call.
     */
    private StatType root;

    public Integer getTypeId()
    {
        return typeId;
    }

    public void setTypeId(Integer typeId)
    {
        this.typeId = typeId;
        // Clears the cache so the next getRoot reloads for the new type instead of returning the
        // old tree.
        this.root = null;
    }

    @Override
    public Object getRoot() throws Exception
    {
        if (root == null)
        {
            // With no typeId, or when the lookup finds nothing, a placeholder type is built below,
            // so getRoot does not return null.
            root = typeId == null ? null : dao.getStatType(typeId);
            if (root == null)
            {
                root = new StatType();
                root.setTypeId(typeId);
                // An empty name so the placeholder root renders without a label.
                root.setTypeName("");
            }
        }

        return root;
    }

    @Override
    protected List<Object> loadChildren(Object parent) throws Exception
    {
        List<Object> children = new ArrayList<Object>();
        if (parent instanceof StatType)
        {
            Integer id = ((StatType) parent).getTypeId();
            // A placeholder root with no id gets no children rather than a lookup with a null id.
            if (id != null)
                children.addAll(dao.getStatTables(id));
        }
        else if (parent instanceof StatTable)
        {
            // Items come from the table object itself, without another DAO call; a table whose
            // items are null shows no children.
            List<StatItem> items = ((StatTable) parent).getItems();
            if (items != null)
                children.addAll(items);
        }

        return children;
    }

    @Override
    public String getId(Object node) throws Exception
    {
        if (node instanceof StatType)
            return "type_" + ((StatType) node).getTypeId();
        if (node instanceof StatTable)
            return "table_" + ((StatTable) node).getTableId();

        // Any node that is neither a type nor a table is cast to StatItem, so another kind of
        // object would cause a ClassCastException here.
        return ((StatItem) node).getItemId().toString();
    }

    @Override
    public Object getNode(String id) throws Exception
    {
        // Any "type_" id resolves to the current root, whatever number follows the prefix.
        if (id.startsWith("type_"))
            return getRoot();
        // substring(6) skips the six-character prefix "table_", so "table_42" loads table 42.
        if (id.startsWith("table_"))
            return dao.getStatTable(Integer.valueOf(id.substring(6)));

        // Bare ids are item ids; a non-numeric id makes Integer.valueOf throw
        // NumberFormatException.
        return dao.getStatItem(Integer.valueOf(id));
    }

    @Override
    public boolean isLeaf(Object node) throws Exception
    {
        // Leaves are decided by type alone, so a table with no items still shows as expandable.
        return node instanceof StatItem;
    }
}
