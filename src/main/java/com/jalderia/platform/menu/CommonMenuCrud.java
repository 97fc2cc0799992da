/*
 * Serves the logged-in user's common menus under /commonmenu: a paged list limited to the user's
 * own rows and ordered by orderId, an edit page that loads the saved entries, and a save that
 * replaces them all. The user and dept come from the injected online info. Role ids from the organ
 * dao resolve to app ids, which limit the menu tree offered for picking. getAppIds caches its
 * result on first use, and getMenuTree passes that result in when it first builds the tree.
 */
package com.jalderia.platform.menu;

import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.Role;
import com.jalderia.platform.organ.RoleApp;
import com.jalderia.platform.organ.RoleType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.Provider;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CButton;
import net.cyan.nest.annotation.Inject;

@Service(url = "/commonmenu")
public class CommonMenuCrud extends BaseNormalCrud<CommonMenu, Integer>
{
    /**
     * Static provider; each get supplies a fresh tree model for getMenuTree to configure.
     */
    @Inject
    private static Provider<MenuTreeModel> menuTreeModelProvider;

    @Inject
    private OrganDao dao;

    @Inject
    private CommonMenuDao commonMenuDao;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * Search field, matched with Like against the menu title column.
     */
    @Like("menu.menuTitle")
    private String menuTitle;

    private MenuTreeModel menuTree;

    private Collection<String> appIds;

    private List<Integer> roleIds;

    private List<CommonMenu> commonMenus;

    public String getMenuTitle()
    {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle)
    {
        this.menuTitle = menuTitle;
    }

    /**
     * Built once per instance: not checkable, hidden items left out, and limited to the user's
     * apps.
     */
    public MenuTreeModel getMenuTree() throws Exception
    {
        if(menuTree == null)
        {
            menuTree = menuTreeModelProvider.get();
            menuTree.setCheckable(false);
            menuTree.setShowHidden(false);
            menuTree.setAppIds(getAppIds());
        }

        return menuTree;
    }

    public void setMenuTree(MenuTreeModel menuTree)
    {
        this.menuTree = menuTree;
    }

    /**
     * Always asks the dao for the current user and dept rather than reading the field set by
     * setRoleIds.
     */
    public List<Integer> getRoleIds() throws Exception
    {
        return dao.getRoleIds(userOnlineInfo.getUserId(), userOnlineInfo.getDeptId());
    }

    public void setRoleIds(List<Integer> roleIds)
    {
        this.roleIds = roleIds;
    }

    public List<CommonMenu> getCommonMenus()
    {
        return commonMenus;
    }

    public void setCommonMenus(List<CommonMenu> commonMenus)
    {
        this.commonMenus = commonMenus;
    }

    /**
     * A null role list gives an empty list. Otherwise each role id is looked up, and ids the dao
     * does not find are skipped.
     */
    public Collection<String> getAppIds() throws Exception
    {
        if(appIds == null)
        {
            List<Integer> roleIds = getRoleIds();
            if(roleIds == null)
                return Collections.EMPTY_LIST;

            appIds = new ArrayList<String>();
            for (Integer roleId : getRoleIds())
            {
                Role role = dao.getRole(roleId);
                if(role != null)
                    addRole(role);
            }
        }

        return appIds;
    }

    /**
     * A group role is walked recursively through its member roles. Any other role adds the app id
     * of each of its role apps, and duplicates are kept in the list.
     */
    private void addRole(Role role)
    {
        if(role.getType() == RoleType.group)
        {
            for (Role role1 : role.getGroupRoles())
            {
                addRole(role1);
            }
        }
        else
        {
            for (RoleApp roleApp : role.getRoleApps())
            {
                appIds.add(roleApp.getAppId());
            }
        }
    }

    /**
     * 生成列表所在的html
     *
     * @return 生成的html
     */
    protected Object createListView() throws Exception
    {
        // Search box and column for the menu title, plus query, settings and delete buttons. The
        // settings button calls showEdit() from the imported script.
        PageTableView view = new PageTableView();
        view.addComponent("菜单名称", "menuTitle");
        view.addColumn("菜单名称", "menu.menuTitle");
        view.addButton(Buttons.query());
        view.addButton(new CButton("设置", "showEdit()").setIcon(Buttons.getIcon("config")));
        view.addButton(Buttons.delete());
        view.importJs("/platform/menu/common_menu/js/common_menu.js");
        return view;
    }

    protected String getComplexCondition() throws Exception
    {
        // Limits listed rows to the logged-in user, for example "userId = 7".
        return "userId = " + userOnlineInfo.getUserId();
    }

    @Override
    public String getOrderField()
    {
        return "orderId";
    }

    @Service(url = "/commonmenu/edit", method = net.cyan.arachne.HttpMethod.all)
    public String getEditPage() throws Exception
    {
        // Loads the user's saved entries into the field that the template reads.
        commonMenus = commonMenuDao.getCommonMenuByUserId(userOnlineInfo.getUserId());
        return "/platform/menu/common_menu/edit_page.ptl";
    }

    @Service(method = net.cyan.arachne.HttpMethod.post)
    @Transactional
    public void saveMenus(List<SaveMenuDto> param) throws Exception
    {
        // Deleting and then inserting inside one transaction replaces the user's whole set. A null
        // or empty list leaves the user with none.
        commonMenuDao.deleteCommonMenuByUserId(userOnlineInfo.getUserId());

        if(!CollectionUtils.isEmpty(param))
        {
            for (SaveMenuDto dto : param)
            {
                // Each entry takes its menu and order from the dto and its owner from the session,
                // not from the request.
                CommonMenu commonMenu = new CommonMenu();
                commonMenu.setMenuId(dto.getMenuId());
                commonMenu.setUserId(userOnlineInfo.getUserId());
                commonMenu.setOrderId(dto.getOrderId());
                commonMenuDao.add(commonMenu);
            }
        }
    }

}
