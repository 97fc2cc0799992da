/*
 * Web CRUD service over the users enrolled in one initialization batch, chosen by the batchId
 * request property. The list view is titled with the batch's system name and shows each user's
 * department, phone, generated password and error text. addUsersToInit enrolls the chosen users as
 * pending entries and skips those already in the batch.
 */
package com.jalderia.platform.organ.userinit;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CButton;
import net.cyan.nest.annotation.Inject;

@Service(url = "/UserInitCrud")
public class UserInitCrud extends BaseNormalCrud<UserInit, Integer>
{
    public UserInitCrud()
    {
        setLog(true);
        // Pending entries (state false) sort ahead of initialized ones, then the newest
        // initialization comes first.
        addOrderBy("state", OrderType.asc);
        addOrderBy("initTime", OrderType.desc);
        addOrderBy("inuserId", OrderType.desc);
    }

    /**
     * Batch that both the list and addUsersToInit work on; it must be set before either runs,
     * since the title lookup and each new entry read it.
     */
    private Integer batchId;

    public Integer getBatchId()
    {
        return batchId;
    }

    public void setBatchId(Integer batchId)
    {
        this.batchId = batchId;
    }

    @Like("user.userName")
    private String userName;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    @Inject
    private UserInitDao dao;

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        // The title is the system name of the batch loaded by batchId, not the batch name.
        String title = getCrudService().get(UserInitBatch.class, getBatchId()).getSystemName();
        view.setTitle(title);
        view.addComponent("用户名称", "userName");
        view.addColumn("用户名称", "user.userName");
        view.addColumn("所属部门", "user.allDeptName()").setAutoExpand(true);
        view.addColumn("初始化时间", "initTime");
        view.addColumn("发送手机", "phone");
        view.addColumn("初始密码", "password");
        view.addColumn("异常原因", "errormsg");
        view.addButton(Buttons.query());
        view.addButton(new CButton("添加初始化用户", "addUsers()").setIcon(Tools.getCommonIcon("add")));
        view.addButton(Buttons.delete());
        view.importJs("/platform/organ/userinit/userinit.js");
        return view;
    }

    @Service(method = HttpMethod.post)
    public void addUsersToInit(Integer[] ids) throws Exception
    {
        for (Integer id : ids)
        {
            // A user already enrolled in this batch is skipped, so sending the same ids again adds
            // nothing.
            if (!dao.checkExitUserInit(getBatchId(), id))
            {
                UserInit userInit = new UserInit();
                userInit.setBatchId(getBatchId());
                userInit.setUserId(id);
                // New entries start as pending, which is the state the batch's initialization
                // query selects.
                userInit.setState(false);
                getCrudService().save(userInit);
            }
        }
    }

}
