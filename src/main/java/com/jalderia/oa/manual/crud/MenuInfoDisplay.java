/*
 * Supplies the menu tree shown beside the promotional page list. Each Menu is wrapped in a
 * MenuInfo whose leaf flag is set when getMenuCount for its id is zero. hasChildren reads that
 * flag instead of querying again. The root comes from rootMenuId, and the menu "oa" is used when
 * that value is empty or finds no menu.
 */
package com.jalderia.oa.manual.crud;

import com.jalderia.oa.manual.dao.ManualDao;
import com.jalderia.platform.commons.crud.BaseTreeShow;
import com.jalderia.platform.commons.crud.SelectableTreeView;
import com.jalderia.platform.menu.Menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 宣传页显示树
 */
@Service
public class MenuInfoDisplay extends BaseTreeShow<MenuInfo, String>
{
    @Inject
    private ManualDao manualDao;
    /**
     * 根节点菜单ID
     */
    private String rootMenuId = "oa";

    @Override
    public MenuInfo getRoot() throws Exception
    {
        Menu menu = null;
        if (StringUtils.isNotEmpty(rootMenuId))
        {
            menu =  manualDao.load(Menu.class, rootMenuId);
        }

        // The "oa" menu is the fallback when rootMenuId is empty or names no stored menu.
        if(Objects.isNull(menu))
        {
            menu = manualDao.load(Menu.class,"oa");
        }
        // The second argument is the leaf flag, true when getMenuCount returns zero for this menu.
        return new MenuInfo(menu, manualDao.getMenuCount(menu.getMenuId()) == 0);
    }

    @Override
    public List<MenuInfo> getChildren(String parent) throws Exception
    {
        List<MenuInfo> infoList = new ArrayList<>();
        // An empty or missing child list yields an empty result rather than null.
        List<Menu> menus = manualDao.getMenuByParentId(parent);
        if (CollectionUtils.isNotEmpty(menus))
        {
            for (Menu menu : menus)
            {
                infoList.add(new MenuInfo(menu, manualDao.getMenuCount(menu.getMenuId()) == 0));
            }
        }
        return infoList;
    }

    @Override
    public boolean hasChildren(MenuInfo node) throws Exception
    {
        // Relies on the leaf flag computed when the node was built, so expanding the tree makes no
        // extra count query here.
        return !node.isLeaf();
    }

    @Override
    public MenuInfo getNode(String key) throws Exception
    {
        Menu menu =  manualDao.load(Menu.class, key);
        return new MenuInfo(menu, manualDao.getMenuCount(menu.getMenuId()) == 0);
    }

    @Override
    public String getKey(MenuInfo node) throws Exception
    {
        return node.getId();
    }

    protected Object createTreeView() throws Exception
    {
        return new SelectableTreeView();
    }

    /**
     * 获取并设置根节点菜单id
     *
     * @return 根节点ID
     */
    public String getRootMenuId()
    {
        return rootMenuId;
    }

    /**
     * 获取并设置根节点菜单id
     *
     * @param rootMenuId 根节点ID
     */
    public void setRootMenuId(String rootMenuId)
    {
        this.rootMenuId = rootMenuId;
    }

}
