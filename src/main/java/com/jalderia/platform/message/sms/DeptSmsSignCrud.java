/*
 * Maintains department SMS signatures as a department-owned editable CRUD service at
 * /message/sms/deptsign. It offers a paged list filtered by department and signature name, and a
 * dialog for editing.
 */
package com.jalderia.platform.message.sms;

import com.jalderia.platform.commons.crud.DeptOwnedEditableCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.Like;

/**
 * 短信落款配置的维护
 */
@Service(url = "/message/sms/deptsign")
public class DeptSmsSignCrud extends DeptOwnedEditableCrud<DeptSmsSign, Integer>
{
    /**
     * Filled from the query and matched with a Like condition rather than equality.
     */
    @Like
    private String signName;

    public DeptSmsSignCrud()
    {
        // Rows sort by the department's leftValue, then by signId so that ties keep a stable
        // order.
        addOrderBy("dept.leftValue");
        addOrderBy("signId");
    }

    public String getOrderField()
    {
        return null;
    }

    public String getSignName()
    {
        return signName;
    }

    public void setSignName(String signName)
    {
        this.signName = signName;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addComponent("部门", "deptId");
        view.addComponent("落款", "signName");

        view.addColumn("部门", "dept.deptName");
        view.addColumn("落款", "signName").setWidth("400");

        view.defaultInit();

        return view;
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        view.addComponent("部门", "deptId");
        view.addComponent("落款", "signName");
        view.addDefaultButtons();

        view.importCss("/platform/message/sign.css");

        return view;
    }
}
