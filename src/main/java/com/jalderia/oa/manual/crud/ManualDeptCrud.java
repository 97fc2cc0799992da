/*
 * Lists and edits department bindings of promotional pages (ManualDept), restricted to the
 * departments the user is authorised for. Rows are ordered by menu then page, both descending.
 * Each row has a checkbox that toggles the inherit flag through changeInheritable. An add button
 * opens a page picker rooted at rootMenuId.
 */
package com.jalderia.oa.manual.crud;

import com.jalderia.oa.manual.dao.ManualDao;
import com.jalderia.oa.manual.entity.ManualDept;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.AuthDeptDisplay;

import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.crud.OrderType;
import net.cyan.crud.view.components.CCheckbox;
import net.cyan.crud.view.components.Component;
import net.cyan.nest.annotation.Inject;

/**
 * 宣传页信息维护
 */
@Service(url = "/manual/dept/crud")
public class ManualDeptCrud extends DeptOwnedNormalCrud<ManualDept, Integer>
{

    @Inject
    private ManualDao manualDao;

    private String rootMenuId = "oa";

    public ManualDeptCrud() throws Exception
    {
        // Sets the default department and registers the two descending sort keys, applied menuId
        // first, then infoId.
        setDefaultDeptId();
        addOrderBy("menuId", OrderType.desc);
        addOrderBy("infoId", OrderType.desc);
    }

    @Override
    public String getOrderField()
    {
        return null;
    }

    @Override
    protected void beforeQuery() throws Exception
    {
        super.beforeQuery();
    }

    protected Object createListView() throws Exception
    {
        PageTableView view;

        // A user authorised for one department or none gets a plain table. If the authorised list
        // is null or has several entries, a department tree filters rows by deptId.
        if (getAuthDeptIds() != null && getAuthDeptIds().size() <= 1)
        {
            view = new PageTableView(true);
        }
        else
        {
            view = new ComplexTableView(new AuthDeptDisplay(), "deptId", true);
        }

        view.addColumn("菜单名称", "menu.menuTitle");
        view.addColumn("名称", "manualInfo.title");

        view.addColumn("子节点继承", (Component) new CCheckbox("inheritable").
                setProperty("onclick", "changeInheritable(${bindId},this.checked)"));

        // rootMenuId is escaped before being placed inside the single-quoted JavaScript argument.
        view.addButton(Buttons.getButton("添加宣传页", "showAddManualModalJs('" + toJsStringContent(rootMenuId) + "')").
                setIcon(Buttons.getIcon("add")));
        view.addButton(Buttons.delete());
        view.importJs("/oa/manual/manual.js");
        return view;
    }

    private static String toJsStringContent(String value)
    {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.')
                sb.append(c);
            else
                sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    @Service
    @ObjectResult
    @Transactional
    public void changeInheritable(Integer bindId, Boolean inheritable) throws Exception
    {
        // Builds a ManualDept carrying only bindId and the new flag, then passes it to update.
        ManualDept manualDept = new ManualDept();
        manualDept.setBindId(bindId);
        manualDept.setInheritable(inheritable);
        manualDao.update(manualDept);
    }

    /**
     * 获取并设置根节点ID
     *
     * @return 根节点ID
     */
    public String getRootMenuId()
    {
        return rootMenuId;
    }

    /**
     * 获取并设置根节点ID
     *
     * @param rootMenuId 根节点ID
     */
    public void setRootMenuId(String rootMenuId)
    {
        this.rootMenuId = rootMenuId;
    }
}
