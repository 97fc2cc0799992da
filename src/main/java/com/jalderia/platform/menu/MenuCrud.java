/*
 * Tree-editing service for one group of menus, built on BaseTreeCrud. The group field names the
 * root menu, parent links use parentMenuId, siblings are ordered by orderId, and a node's text is
 * the menu title. getRoot creates and stores the root when it does not exist yet.
 */
package com.jalderia.platform.menu;

import com.jalderia.platform.commons.crud.BaseTreeCrud;
import com.jalderia.platform.commons.crud.SimpleDialogView;

import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 一组菜单的维护，分组即根菜单的id，根菜单不存在时创建
 *
 */
@Service
public class MenuCrud extends BaseTreeCrud<Menu, String>
{
    @Inject
    private MenuDao menuDao;

    private String group;

    public String getGroup()
    {
        return group;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }

    @Override
    public Menu getRoot() throws Exception
    {
        // When no menu has the group id, a root with that id and a fixed title is added, so later
        // calls find it instead of creating another.
        Menu root = menuDao.getMenu(group);
        if (root == null)
        {
            root = new Menu();
            root.setMenuId(group);
            root.setMenuTitle("根目录");
            menuDao.add(root);
        }

        return root;
    }

    @Override
    protected String getParentField() throws Exception
    {
        return "parentMenuId";
    }

    @Override
    public String getOrderField()
    {
        return "orderId";
    }

    @Override
    public String toString(Menu menu) throws Exception
    {
        return menu.getMenuTitle();
    }

    @Override
    public void setString(Menu menu, String text) throws Exception
    {
        menu.setMenuTitle(text);
    }

    /**
     * The edit dialog has a required title plus url, open type and hidden fields; valid, app and
     * order are not editable here.
     */
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        view.addComponent("菜单名称", "menuTitle", true);
        view.addComponent("地址", "url", false);
        view.addComponent("打开方式", "openType", false);
        view.addComponent("隐藏", "hidden", false);
        view.addDefaultButtons();
        return view;
    }
}
