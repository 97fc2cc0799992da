/*
 * Tree model for a page tree over menus. A synthetic, invisible root sits above the top-level
 * menus. Each node's children are loaded from MenuDao and then filtered by the hidden flag and by
 * the allowed app ids. getId maps the root to the empty string and every other node to its menu
 * id, and getNode reverses that mapping.
 */
package com.jalderia.platform.menu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cyan.arachne.components.AbstractPageTreeModel;
import net.cyan.nest.annotation.Inject;

/**
 * 菜单树的模型：根为不显示的虚拟节点，第一级为没有父菜单的菜单；可以只显示某些应用的菜单，并隐藏隐藏的菜单
 *
 */
public class MenuTreeModel extends AbstractPageTreeModel<Menu>
{
    @Inject
    private MenuDao menuDao;

    /**
     * Matched by identity (==) in getId and loadChildren; getNode returns it for a null or empty
     * id.
     */
    private final Menu root = new Menu();

    private boolean checkable = true;

    private boolean showHidden = true;

    /**
     * 只显示这些应用的菜单，为null时不限制
     */
    private Collection<String> appIds;

    public MenuTreeModel()
    {
        root.setMenuTitle("菜单");
    }

    public boolean isCheckable()
    {
        return checkable;
    }

    public void setCheckable(boolean checkable)
    {
        this.checkable = checkable;
    }

    public boolean isShowHidden()
    {
        return showHidden;
    }

    public void setShowHidden(boolean showHidden)
    {
        this.showHidden = showHidden;
    }

    public Collection<String> getAppIds()
    {
        return appIds;
    }

    public void setAppIds(Collection<String> appIds)
    {
        this.appIds = appIds;
    }

    @Override
    public Menu getRoot() throws Exception
    {
        return root;
    }

    @Override
    public Boolean isRootVisible()
    {
        return false;
    }

    @Override
    protected List<Menu> loadChildren(Menu parent) throws Exception
    {
        // The root's children are the top-level menus; other nodes query by parent id, and both
        // queries already exclude invalid menus.
        List<Menu> menus = parent == root ? menuDao.getTopMenus() : menuDao.getChildMenus(parent.getMenuId());

        List<Menu> result = new ArrayList<Menu>(menus.size());
        for (Menu menu : menus)
        {
            if (!showHidden && Boolean.TRUE.equals(menu.getHidden()))
                continue;

            // A menu with no app id passes any app filter. Example: with appIds {a}, menus with
            // app a or no app are kept and a menu with app b is dropped.
            if (appIds != null && menu.getAppId() != null && !appIds.contains(menu.getAppId()))
                continue;

            result.add(menu);
        }

        return result;
    }

    @Override
    public String getId(Menu node) throws Exception
    {
        return node == root ? "" : node.getMenuId();
    }

    @Override
    public Menu getNode(String id) throws Exception
    {
        return id == null || id.isEmpty() ? root : menuDao.getMenu(id);
    }

    @Override
    public boolean isLeaf(Menu node) throws Exception
    {
        // Reruns the query and filters of loadChildren, so a menu whose children are all filtered
        // out counts as a leaf.
        return loadChildren(node).isEmpty();
    }
}
