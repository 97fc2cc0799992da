/*
 * Maintains send-number classification records owned by departments, on top of the
 * DeptOwnedNormalCrud base class. It offers a name filter, a sortable list and a one-field edit
 * dialog. Deletion first hands the selected keys to SendNumberDao, then lets the base class delete
 * the records.
 */
package com.jalderia.ods.sendnumber;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.organ.AuthDeptDisplay;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.Like;
import net.cyan.nest.annotation.Inject;

/**
 * 固定编号分类信息维护
 */
@Service(url = "/ods/SendNumberType")
public class SendNumberTypeCrud extends DeptOwnedNormalCrud<SendNumberType, Integer>
{
    @Inject
    private SendNumberDao dao;

    @Like
    private String sendNumberTypeName;

    public String getSendNumberTypeName()
    {
        return sendNumberTypeName;
    }

    public void setSendNumberTypeName(String sendNumberTypeName)
    {
        this.sendNumberTypeName = sendNumberTypeName;
    }

    /**
     * Runs the DAO update with the selected keys before the base deletion, and returns the base
     * class's count. getKeys() must return an Integer[] at runtime, or the cast throws
     * ClassCastException.
     */
    public int deleteAll() throws Exception
    {
        dao.updateSendNumbersType((Integer[]) getKeys());
        return super.deleteAll();
    }

    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();
        setDefaultDeptId();
    }

    protected Object createListView() throws Exception
    {
        PageTableView listView;
        // A user with no authorised department list, or with several (say three), gets a
        // ComplexTableView that groups rows by deptId through AuthDeptDisplay. A user with exactly
        // one gets a plain PageTableView.
        if (getAuthDeptIds() == null || getAuthDeptIds().size() != 1)
            listView = new ComplexTableView(new AuthDeptDisplay(), "deptId");
        else
            listView = new PageTableView();

        // The filter component binds to the sendNumberTypeName field above.
        listView.addComponent("分类名称", "sendNumberTypeName");
        listView.addColumn("分类名称", "sendNumberTypeName");
        listView.defaultInit();
        listView.addButton(Buttons.sort());

        return listView;
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView showView = new SimpleDialogView();
        showView.addComponent("分类名称", "sendNumberTypeName");
        showView.addDefaultButtons();
        return showView;
    }
}
