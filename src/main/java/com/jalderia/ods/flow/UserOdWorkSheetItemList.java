/*
 * Lists the work sheet items of one user, of every type, in read-only form without the checkbox
 * column, using the userId given through its setter.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.annotation.Service;

/**
 * 获取用户办事
 */
@Service(url = "/ods/flow/userworksheet")
public class UserOdWorkSheetItemList extends AbstractOdWorkSheetItemList<OdWorkSheetItem>
{
    private Integer userId;

    public UserOdWorkSheetItemList()
    {
        setReadOnly(true);
        setType("all");
    }

    @Override
    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    @Override
    protected Object createListView0() throws Exception
    {
        Object view = super.createListView0();
        // The checkbox is turned off only when the parent builds a PageTableView; other views are
        // returned unchanged.
        if(view instanceof PageTableView)
            ((PageTableView)view).setHasCheckbox(false);
        return view;
    }
}
