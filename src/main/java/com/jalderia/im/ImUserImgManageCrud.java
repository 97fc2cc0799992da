/*
 * Serves an admin list of users' IM config records for setting head images, plus endpoints that
 * decide whether the current user should be reminded to upload a head image, open and save a
 * user's config, and return head image bytes. The list query uses alias c and keeps only configs
 * whose user is present with state 0. Before each query, userIds is narrowed to users of the
 * authorized departments and bound as an IN condition on userId. The config field is shared:
 * getaBooleanFlag and openSetImgPage load it, and saveImUserConfig and beforeSave save it.
 */
package com.jalderia.im;

import com.jalderia.im.entitys.HeadImgRemind;
import com.jalderia.im.entitys.ImUserConfig;
import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.DeptOwnedNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.IOUtils;
import net.cyan.crud.annotation.In;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CButton;
import net.cyan.nest.annotation.Inject;

@Service(url = "/im/headimg/manage")
public class ImUserImgManageCrud extends DeptOwnedNormalCrud<ImUserConfig, Integer>
{
    @Inject
    private ImDao dao;

    //查询条件：按姓名查询
    @Like("user.userName")
    private String userName;

    //查询条件：按手机号码查询
    @Like("user.phone")
    private String phone;

    //当前用户
    @UserId
    private Integer userId;

    /**
     * Holds the config last loaded by getaBooleanFlag or openSetImgPage; both save paths persist
     * whatever it holds at that moment.
     */
    private ImUserConfig config;

    //======================================
    @NotSerialized
    private Collection<Integer> queryDeptIds;

    /**
     * Set in beforeQuery from the authorized departments; left unchanged when authDeptIds is
     * empty.
     */
    @In("userId")
    @NotSerialized
    private List<Integer> userIds;

    public List<Integer> getUserIds()
    {
        return userIds;
    }

    public void setUserIds(List<Integer> userIds)
    {
        this.userIds = userIds;
    }

    @Override
    public Collection<Integer> getQueryDeptIds()
    {
        return queryDeptIds;
    }

    @Override
    public void setQueryDeptIds(Collection<Integer> queryDeptIds)
    {
        this.queryDeptIds = queryDeptIds;
    }
    //=======================================

    public ImUserConfig getConfig()
    {
        return config;
    }

    public void setConfig(ImUserConfig config)
    {
        this.config = config;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    @Override
    public String getAlias()
    {
        // The alias c must match the prefix used in getComplexCondition.
        return "c";
    }

    @Override
    public String getOrderField()
    {
        return null;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }


    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        view.setHasCheckbox(false);
        view.addComponent("姓名", "userName");
        view.addComponent("手机号", "phone");
        view.addColumn("姓名", "user.userName").setWidth("180");
        view.addColumn("性别", "user.sex").setWidth("60");
        view.addColumn("手机号码", "user.phone").setWidth("110");
        view.addColumn("部门", "user.allSimpleDeptName()");
        // The ${userId} placeholder is filled per row, so the button calls setHeadImage with that
        // row's user id.
        view.addColumn("操作", new CButton("头像设置", "setHeadImage(${userId})")).setWidth("120px");
        view.importJs("/im/user_configimg.js");
        view.addButton(Buttons.query());
        return view;
    }

    @Override
    protected String getComplexCondition() throws Exception
    {
        // Excludes configs with no user, and keeps only users whose state is 0.
        return "c.user is not null and c.user.state =0";
    }

    /**
     * Returns true when no reminder is due. Example: the last reminder falls in another month and
     * the user has no head image, so false is returned and a reminder dated now is saved; a second
     * call in the same month then returns true.
     */
    @Service(url = "/im/myself/checkImg")
    @ObjectResult
    public Boolean hasHeadImg() throws Exception
    {
        HeadImgRemind headImgRemind = dao.queryLastRemind(userId);
        Boolean flag = isRemind(headImgRemind);
        if (!flag)
        {
            addRemind();
        }
        return flag;
    }

    private Boolean isRemind(HeadImgRemind headImgRemind)
    {
        //为空，说明从未提醒过
        if (headImgRemind == null)
        {
            return getaBooleanFlag();
        }

        //本月尚未提醒
        int lastMonth = DateUtils.getMonth(headImgRemind.getRemindTime());
        int currentMonth = DateUtils.getMonth(new Date());
        if (lastMonth != currentMonth)
        {
            return getaBooleanFlag();
        }
        return true;
    }

    private void addRemind() throws Exception
    {
        HeadImgRemind remind = new HeadImgRemind();
        remind.setUserId(userId);
        remind.setRemindTime(new Date());
        dao.save(remind);
    }

    /**
     * True only when the user has a config with a non-null head image; a missing config, a missing
     * image or an exception while loading all give false, which makes the caller save a reminder.
     * It also overwrites the shared config field.
     */
    private Boolean getaBooleanFlag()
    {
        //查询是否存在头像
        try
        {
            //查询到config ，但是没有头像 ，则表明用户没有上传过头像
            config = dao.getImUserConfig(userId);

            //只要有头像，就表示配置过
            if (config == null)
            {
                return false;
            }

            if (config.getHeadImg() == null)
            {
                return false;
            }
            else return true;

        } catch (Exception e)
        {
            // The exception is logged and the method falls through to return false.
            Tools.log(e.getMessage() + "===============");
        }
        return false;
    }

    /**
     * Loads user uid's config into the shared field and as the crud entity, then returns the
     * template path to render.
     */
    @Service(url = "/im/headimg/userconfig/{$0}")
    public String openSetImgPage(Integer uid) throws Exception
    {
        Tools.log(uid + "===========**********");
        config = dao.getImUserConfig(uid);
        setEntity(config);
        Tools.log("已设置entity信息------------------");
        return "/im/manage_config.ptl";
    }

    /**
     * Persists the shared config field as it stands when this POST handler runs.
     */
    @Service(method = HttpMethod.post)
    public void saveImUserConfig() throws Exception
    {
        Tools.log(config + "=================");
        dao.save(config);
    }

    /**
     * Returns the stored head image bytes, or the bytes of im/images/head.gif under the app path
     * when the user has no config or no image.
     */
    @Service(url = "/im//headimg/{$0}")
    public byte[] getHead(Integer uid) throws Exception
    {
        ImUserConfig config = dao.getImUserConfig(uid);
        byte[] headImgBytes = null;
        if (config != null && config.getHeadImg() != null)
        {
            headImgBytes = config.getHeadImg();
        }
        else
        {
            headImgBytes = IOUtils.fileToBytes(Tools.getAppPath("im/images/head.gif"));
        }
        return headImgBytes;
    }

    /**
     * Persists the shared config itself and returns false to the base class's save hook.
     */
    @Override
    public boolean beforeSave() throws Exception
    {
        Tools.log(config + "=================");
        dao.save(config);
        return false;
    }

    /**
     * When authDeptIds, inherited from the base crud, is non-empty, userIds becomes the users of
     * those departments, which limits the list rows to them.
     */
    @Override
    protected void beforeQuery() throws Exception
    {
        //按有权限的部门限定用户
        if (CollectionUtils.isNotEmpty(authDeptIds))
        {
            userIds = dao.getUserIdsByDeptIds(authDeptIds);
        }
    }
}
