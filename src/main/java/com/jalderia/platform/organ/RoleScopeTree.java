/*
 * Page tree model over an in-memory set of scopes added by the caller, under a hidden root that is
 * never selectable. Children are worked out on each request by scanning every added scope and
 * matching parentScopeId, so the tree keeps no structure beyond the insertion-ordered map.
 */
package com.jalderia.platform.organ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.components.AbstractPageTreeModel;
import net.cyan.arachne.components.SelectableModel;

/**
 * 角色范围的选择树，目录下显示其包含的范围，只有范围可以选择。树的根是一个不显示的虚拟节点
 *
 */
public class RoleScopeTree extends AbstractPageTreeModel<RoleScope>
        implements SelectableModel<RoleScope>, Serializable
{
    private static final long serialVersionUID = 8473092817460215683L;

    /**
     * Virtual catalog with id -1; getNode recognises that id so the root can be looked up like any
     * node.
     */
    private final RoleScope root;

    /**
     * The scopes in the order they were added, by id.
     */
    private final Map<Integer, RoleScope> scopes = new LinkedHashMap<Integer, RoleScope>();

    public RoleScopeTree()
    {
        root = new RoleScope();
        root.setScopeId(-1);
        root.setScopeName("");
        root.setType(RoleScopeType.catalog);
    }

    public void addScope(RoleScope scope)
    {
        // Adding a scope whose id is already present replaces it but keeps its first position in
        // the order.
        scopes.put(scope.getScopeId(), scope);
    }

    public RoleScope getRoot()
    {
        return root;
    }

    public Boolean isRootVisible()
    {
        return false;
    }

    /**
     * A scope whose catalog was not added is shown at the top.
     */
    protected List<RoleScope> loadChildren(RoleScope parent)
    {
        List<RoleScope> children = new ArrayList<RoleScope>();
        for (RoleScope scope : scopes.values())
        {
            Integer parentScopeId = scope.getParentScopeId();
            boolean top = parentScopeId == null || !scopes.containsKey(parentScopeId);
            // Example: catalog 10, scope 11 under 10 and scope 12 under catalog 99, which was
            // never added: the root shows 10 and 12, and 10 shows 11.
            if (parent == root ? top : parent.getScopeId().equals(parentScopeId))
                children.add(scope);
        }

        return children;
    }

    public String getId(RoleScope scope)
    {
        return scope.getScopeId().toString();
    }

    public RoleScope getNode(String id)
    {
        Integer scopeId = Integer.valueOf(id);
        return scopeId.equals(root.getScopeId()) ? root : scopes.get(scopeId);
    }

    public boolean isLeaf(RoleScope scope)
    {
        // A catalog is never a leaf, even with nothing under it.
        return scope.getType() != RoleScopeType.catalog;
    }

    public boolean isSelectable(RoleScope scope)
    {
        return scope != root && scope.getType() != RoleScopeType.catalog;
    }

    public String toString(RoleScope scope)
    {
        return scope.getScopeName();
    }
}
