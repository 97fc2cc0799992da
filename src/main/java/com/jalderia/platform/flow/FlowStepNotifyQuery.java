/*
 * List service at /flow/step_notify for FlowStepNotify rows. The instanceId, userName and toUsers
 * fields are filter inputs: userName is matched with like against the sender's user name, toUsers
 * with like against the stored recipient text, and instanceId carries no @Like.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.Like;

@Service(url = "/flow/step_notify")
public class FlowStepNotifyQuery extends BaseQueryCrud<FlowStepNotify, Long>
{
    private Long instanceId;

    @Like("user.userName")
    private String userName;

    @Like
    private String toUsers;

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getToUsers()
    {
        return toUsers;
    }

    public void setToUsers(String toUsers)
    {
        this.toUsers = toUsers;
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);
        // The toUsers filter is bound to a component named after the toUsers field.
        view.addComponent("催办人", "userName");
        view.addComponent("接收人", "toUsers");

        view.addColumn("催办人", "user.userName").setWidth("90");
        view.addColumn("催办时间", "sendTime");
        // Message and recipients wrap, since both columns can hold up to 4000 characters.
        view.addColumn("催办内容", "message").setWrap(true);
        view.addColumn("接收人", "toUsers").setWidth("250").setWrap(true);

        view.defaultInit();
        return view;
    }
}
