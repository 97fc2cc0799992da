/*
 * Maintains contact groups for the address centre: a department tree on the left drives a table of
 * that department's groups, each row showing its member count and buttons to move or remove its
 * members. Group data is limited by deptId, which falls back to the user's department when not
 * given and is stamped on new groups by initEntity. Member moves are delegated to
 * CommunalAddressCardDao inside transactional service methods that report success as a Boolean.
 */
package com.jalderia.oa.address;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.OwnedCrud;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.AuthDeptDisplay;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.crud.Crud;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CButton;
import net.cyan.nest.annotation.Inject;

/**
 * 通讯地址组管理类
 */
@Service(url = "/oa/address/coumunalgroupcrud")
public class CommunalGroupCrud extends BaseNormalCrud<CommunalGroup, Integer>
        implements OwnedCrud<CommunalGroup, Integer, Integer>
{
    /**
     * Supplies the department used when no deptId was given with the request.
     */
    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * 通信中心的qry对象
     */
    @Inject
    private CommunalAddressCardDao dao;

    /**
     * 查询条件
     */
    /**
     * 组名，支持模糊查询
     */
    @Like
    private String groupName;

    /**
     * 单位id
     */
    private Integer deptId;

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    /**
     * Falls back to the user's department without storing it, so the field stays null until
     * initEntity fills it.
     */
    public Integer getDeptId()
    {
        if (deptId == null)
            return userOnlineInfo.getDeptId();

        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    /**
     * 初始化实体，置单位id
     *
     * @param entity 要初始化的实体类
     * @throws Exception 如果初始化的过程中发生异常，系统就会抛出此异常
     */
    public void initEntity(CommunalGroup entity) throws Exception
    {
        // Fills the field on first use, so later getDeptId calls return the same department the
        // new group was given.
        if (deptId == null)
            deptId = userOnlineInfo.getDeptId();
        entity.setDeptId(deptId);
    }

    /**
     * 创建主界面
     * 左边为部门树，右边为分组列表，可移动或移除组成员
     *
     * @return 创建的主界面
     * @throws Exception 创建主界面的过程中发生异常，系统就会抛出此异常
     */
    @Override
    protected Object createListView() throws Exception
    {
        Crud left = new AuthDeptDisplay();
        // "deptId" joins the tree selection to the table; the true argument makes the table
        // editable.
        ComplexTableView view = new ComplexTableView(left, "deptId", true);
        view.addComponent("分组名称", "groupName");
        view.addColumn("分组名称", "groupName");
        // The member count is the size of each group's cards collection, evaluated per row.
        view.addColumn("成员数", "cards.size()");
        // Each button passes the row's groupId to the move and moveOut functions defined in
        // communal.js.
        view.addColumn("移动组成员", new CButton("移动组成员", "move(${groupId},event)"));
        view.addColumn("移除组成员", new CButton("移除组成员", "moveOut(${groupId})"));
        view.defaultInit(false);
        view.importJs("/oa/address/communal.js");
        return view;
    }

    /**
     * 创建新增改变详细名字界面的view
     *
     * @return 创建的新增界面
     * @throws Exception 如果创建界面的过程中发生异常，系统就会抛出此异常
     */
    @Override
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        view.addComponent("分组名称", "groupName");
        view.addDefaultButtons();
        return view;
    }

    /**
     * 移动组成员点击确定后所调用的方法，返回是否成功
     *
     * @param groupId    原分组的id
     * @param newGroupId 新分组的id
     * @return 返回的成功与否
     * @throws Exception 移动的过程中发生异常，系统就会抛出此异常
     */
    @ObjectResult
    @Service(url = "/oa/address/coumunalgroupcrud/moveTo", method = HttpMethod.all)
    @Transactional
    public Boolean moveTo(Integer groupId, Integer newGroupId) throws Exception
    {
        try
        {
            // All cards of groupId are handed to the DAO to be assigned to newGroupId; any error
            // is logged and reported as false instead of being thrown to the caller.
            dao.updateCommunalGroupMembers(groupId, newGroupId);
        } catch (Exception e)
        {
            Tools.log(e);
            return false;
        }
        return true;
    }

    /**
     * 移除组成员所调用的方法，返回是否成功
     *
     * @param groupId 需要移除成员的分组的id
     * @return 返回的成功与否
     * @throws Exception 移除的过程中发生异常，系统就会抛出此异常
     */
    @ObjectResult
    @Service
    @Transactional
    public Boolean moveOut(Integer groupId) throws Exception
    {
        try
        {
            // The DAO detaches the members of this group; failures are logged and answered with
            // false.
            dao.deleteCommunalGroupMembers(groupId);
        } catch (Exception e)
        {
            Tools.log(e);
            return false;
        }
        return true;
    }

    /**
     * Groups are owned by a department, matching the "deptId" key of the tree in the list view.
     */
    public String getOwnerField()
    {
        return "deptId";
    }

    public Integer getOwnerKey(CommunalGroup communalGroup) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    public void setOwnerKey(CommunalGroup communalGroup, Integer ownerKey) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    public void moveTo(Integer key, Integer newOwnerKey, Integer oldOwnerKey) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    public void moveAllTo(Integer[] keys, Integer newOwnerKey, Integer oldOwnerKey) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    public void copyTo(Integer key, Integer newOwnerKey, Integer oldOwnerKey) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    public void copyAllTo(Integer[] keys, Integer newOwnerKey, Integer oldOwnerKey) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }
}
