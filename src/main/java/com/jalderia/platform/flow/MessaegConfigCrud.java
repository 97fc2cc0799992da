/*
 * CRUD service at /flow/message/messageconfig for FlowMessageConfig rows, each pairing a chosen
 * user with an owning user and a show flag. The list page filters by userId through a user
 * selector, and its add button calls addUsers() from messageconfig.js. saveMessageUsers then
 * stores the picked users for the logged-in user. selectMembers returns the selection page
 * template.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.PageUserSelector;

import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.nest.annotation.Inject;

@Service(url = "/flow/message/messageconfig")
public class MessaegConfigCrud extends BaseNormalCrud<FlowMessageConfig, Integer>
{
    private Integer userId;

    private PageUserSelector userSelector;

    private String type;

    @Inject
    private MessageConfigDao dao;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    @UserId
    private Integer ownerId;

    private Boolean show;

    @AuthDeptIds
    private List<Integer> authDeptIds;

    public Boolean getShow() {
        return show;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }

    public Integer getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addComponent("用户名", "userId");

        view.addColumn("用户名", "user.userName");

        view.addButton(Buttons.query());

        view.addButton(Buttons.getButton("新增", "addUsers()", "add"));

        view.addButton(Buttons.delete());

        view.importJs("/platform/flow/messageconfig.js");

        return view;
    }

    @Select(field = "userId")
    public PageUserSelector getUserSelector()
    {
        if (userSelector == null)
        {
            userSelector = new PageUserSelector();
        }

        userSelector.setAppId("user_select");

        return userSelector;
    }

    @Service(url = "/message/member/select")
    public String selectMembers()
    {
        return "/platform/flow/select.ptl";
    }

    /**
     * Adds one config per selected user unless a row with the same user, owner and show value
     * already exists, so repeating a save adds nothing. A different show value counts as a new
     * row. Example: ids [3, 7], an existing row (3, owner 9, true) and show true add only (7, 9,
     * true). A null or empty list does nothing.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public void saveMessageUsers(List<Integer> userIds,Boolean show) throws Exception
    {
        if(CollectionUtils.isNotEmpty(userIds)){
            for (Integer userId : userIds) {
                // The loop variable userId shadows the userId field; the field is not touched
                // here.
                FlowMessageConfig flowMessageConfig = dao.queryConfig(userId,userOnlineInfo.getUserId(),show);
                if(flowMessageConfig == null){
                    flowMessageConfig = new FlowMessageConfig();
                    flowMessageConfig.setUserId(userId);
                    flowMessageConfig.setOwnerId(userOnlineInfo.getUserId());
                    flowMessageConfig.setShow(show);
                    dao.add(flowMessageConfig);
                }
            }
        }
    }
}
