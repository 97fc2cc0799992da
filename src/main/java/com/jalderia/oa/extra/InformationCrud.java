/*
 * Lists entered Information records with their registering user and department and offers an xls
 * export.
 */
package com.jalderia.oa.extra;

import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.annotation.Service;

/**
 *服务类
 *
 */
@Service(url ="/oa/extra/informationcrud")
public class InformationCrud extends BaseNormalCrud<Information,Integer>
{
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);
        view.addColumn("单位名称","deptName");
        view.addColumn("联系人","userName");
        view.addColumn("联系电话","phone");
        // These two columns read names through related user and dept objects.
        view.addColumn("登记人","user.userName");
        view.addColumn("登记部门","dept.deptName");
        view.addColumn("录入时间","creatTime");
        view.addButton(Buttons.export("xls"));
        return view;
    }
}
