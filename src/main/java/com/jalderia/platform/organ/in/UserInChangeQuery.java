/*
 * Query page at /organ/in/userchange that lists UserInChange records, each showing a user's
 * current and changed bureau from a sync, and lets an operator mark them handled. The
 * request-bound state and userName act as filters, and userName is matched with LIKE.
 * getComplexCondition adds a fixed state filter to every query. Each row's button calls setState
 * with that row's changeId and 1, through the imported in_change.js script.
 */
package com.jalderia.platform.organ.in;

import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.KeyValue;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CCombox;

@Service(url = "/organ/in/userchange")
public class UserInChangeQuery extends BaseQueryCrud<UserInChange, Integer>
{
    private Integer state;

    @Like
    public String userName;


    public Integer getState()
    {
        return state;
    }

    public void setState(Integer state)
    {
        this.state = state;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * Added to every query, so only rows with state 0 or 1 are listed, whatever the state filter
     * is set to.
     */
    protected String getComplexCondition() throws Exception
    {
        return "state<2";
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        view.addComponent("姓名", "userName");
        // The combo offers the string keys "0" and "1", which bind to the Integer state filter.
        view.addComponent("状态", new CCombox("state", new Object[]{new KeyValue<>("0", "未处理"),new KeyValue<>("1", "已处理")}));

        view.addColumn("姓名", "userName");
        view.addColumn("当前单位", "oldBureauName").setWidth("300");
        view.addColumn("修改后的单位", "newBureauName").setWidth("300");
        view.addColumn("同步时间", "changeTime");
        // Evaluated per row: state 0 shows 未处理 and any other value shows 已处理.
        view.addColumn("状态", "state==0?'未处理':'已处理'").setAlign(Align.center)
                .setWidth("80");
        view.addColumn("操作", new CButton("置为已处理", "setState(${changeId},1)")).setWidth("120");

        view.importJs("/platform/organ/in_change.js");
        view.addButton(Buttons.query());

        return view;
    }

    /**
     * Builds an entity with only changeId and state set and passes it to the crud dao's update. A
     * state of 2 or more would hide the row from this page through the state<2 condition.
     */
    @Service
    public void setState(Integer changeId, Integer state) throws Exception
    {
        UserInChange userInChange = new UserInChange();
        userInChange.setChangeId(changeId);
        userInChange.setState(state);
        getCrudDao().update(userInChange);
    }
}
