/*
 * Editable list of regional users built on DeptOwnedEditableCrud: the list shows non-deleted users
 * of the selected department within the authorized departments, and the dialog edits a user
 * together with a default role and department memberships. An insert builds the first department
 * link and default role before handing the user to OrganDao; an update passes department moves to
 * AreaOrganService after the save; a delete goes wholly to the service. Two extra services return
 * the import template and run the batch import.
 */
package com.jalderia.platform.organ.area;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedEditableCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.organ.AuthDeptDisplay;
import com.jalderia.platform.organ.DeptInfo;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.LoginType;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.UserDept;
import com.jalderia.platform.organ.UserRole;
import com.jalderia.platform.organ.UserType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.PlainText;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.InputFile;
import net.cyan.crud.CrudUtils;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.view.components.CCheckboxGroup;
import net.cyan.nest.annotation.Inject;

/**
 * 区域机构的用户：左边选部门，列出部门的用户，新增、修改、删除用户，按模板（/temp/organ/user.xls）批量导入用户。
 * 权限检查、校验和机构日志由AreaOrganService完成
 */
@Service(url = "/area/userCrud")
public class AreaUserCrud extends DeptOwnedEditableCrud<AreaUser, Integer>
{
    @Inject
    private AreaOrganService areaOrganService;

    @Inject
    private OrganDao organDao;

    @Inject
    private DeptService deptService;

    @Like
    private String userName;

    /**
     * 导入的用户及新增的用户在部门中的默认角色
     */
    private Integer defaultRoleId;

    /**
     * 修改的用户所属的部门：选中的部门迁入，取消的部门迁出
     */
    private List<Integer> userDeptIds;

    public AreaUserCrud()
    {
        setLog(true);
    }

    @NotCondition
    @Override
    public Integer getDeptId()
    {
        return super.getDeptId();
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public Integer getDefaultRoleId() throws Exception
    {
        // 修改的用户带出他在选中部门的角色，迁入部门时要有默认角色
        if (defaultRoleId == null && getEntity() != null && getEntity().getUserId() != null && getDeptId() != null)
        {
            // Only the first of the user's role ids in the selected department is kept, e.g. [4,
            // 7] gives 4; with none the value stays null and is looked up again on the next call.
            List<Integer> roleIds = organDao.getRoleIds(getEntity().getUserId(), getDeptId());
            if (!roleIds.isEmpty())
                defaultRoleId = roleIds.get(0);
        }
        return defaultRoleId;
    }

    public void setDefaultRoleId(Integer defaultRoleId)
    {
        this.defaultRoleId = defaultRoleId;
    }

    public List<Integer> getUserDeptIds() throws Exception
    {
        // Loaded once for a stored user; a list already set from the form is kept as it is, and
        // afterUpdate compares that list.
        if (userDeptIds == null && getEntity() != null && getEntity().getUserId() != null)
            userDeptIds = organDao.getDeptIdsByUserId(getEntity().getUserId());
        return userDeptIds;
    }

    public void setUserDeptIds(List<Integer> userDeptIds)
    {
        this.userDeptIds = userDeptIds;
    }

    /**
     * 可以选择的部门：有权限的部门
     */
    @NotSerialized
    @Select(field = "userDeptIds", value = "deptId", text = "deptName")
    public List<DeptInfo> getDepts() throws Exception
    {
        // A new list, so adding the root and removing entries leaves the service's own
        // sub-department list untouched.
        List<DeptInfo> depts = new ArrayList<DeptInfo>(deptService.getRoot().allSubDepts());
        depts.add(0, deptService.getRoot());
        // Drops every department that AreaOrganService.HAS_AUTH rejects for the authority set;
        // when the root is kept it stays first.
        depts.removeIf(dept -> !AreaOrganService.HAS_AUTH.test(authDeptIds, dept.getDeptId()));
        return depts;
    }

    /**
     * 选中部门的、属于可操作的部门的未删除用户
     */
    @Override
    protected String getComplexCondition() throws Exception
    {
        // State 2 marks a deleted user (see User.state), so deleted users are never listed.
        String condition = "state<>2";
        if (getDeptId() != null)
            condition += " and exists (select d.userId from UserDept d where d.userId=areauser.userId and d.deptId=:deptId)";
        // Two separate exists clauses: the user must be in the selected department and in some
        // authorized department, which may be a different link. Example: deptId 5 with authDeptIds
        // {6} still lists a user linked to both 5 and 6.
        if (authDeptIds != null)
            condition += " and exists (select d.userId from UserDept d where d.userId=areauser.userId and d.deptId in :authDeptIds)";
        return condition;
    }

    @Override
    public String getOrderField()
    {
        return null;
    }

    @Override
    public void initEntity(AreaUser user) throws Exception
    {
        super.initEntity(user);
        // State 0 is the normal state (see User.state); together with the lines below, these
        // columns start filled for every new user.
        user.setState((byte) 0);
        user.setDeptDataType(0);
        user.setLoginType(LoginType.auto);
        user.setType(UserType.in);
        user.setTest(false);
        // 新用户的密码不可知，由用户初始化重新设置并发送
        user.setPassword(Tools.getUUID());
    }

    /**
     * 新用户属于选中的部门，带默认角色
     */
    @Override
    public boolean beforeInsert() throws Exception
    {
        // Called first, so the link and role below are built only after the service's check of the
        // selected department has returned.
        areaOrganService.checkAuthDept(getDeptId(), authDeptIds);
        // userId is left null because the new user has no id yet.
        UserDept userDept = new UserDept(null, getDeptId());
        // placed after the department's users, as AreaOrganService places a user moved into a department
        userDept.setOrderId(CrudUtils.getOrderValue(6, true));
        List<UserRole> roles = new ArrayList<UserRole>();
        // Without a default role the link gets an empty role list rather than null.
        if (defaultRoleId != null)
            roles.add(new UserRole(null, getDeptId(), defaultRoleId));
        userDept.setRoles(roles);
        // Wrapped in an ArrayList because Collections.singletonList cannot be changed, so the
        // entity holds a modifiable list.
        getEntity().setUserDepts(new ArrayList<UserDept>(Collections.singletonList(userDept)));
        // the id by which the organisation interface names the user
        getEntity().setUuid(Tools.getUUID());
        getEntity().setUpdateTime(new Date());
        return super.beforeInsert();
    }

    @Override
    public void insert(AreaUser user) throws Exception
    {
        organDao.add(user);
    }

    @Override
    public void afterInsert() throws Exception
    {
        // Only the selected department is passed, matching the single link built in beforeInsert.
        areaOrganService.afterInsertUser(getEntity(), Collections.singleton(getDeptId()), "新增用户【{0}】及所属部门【{1}】");
    }

    @Override
    public boolean beforeUpdate() throws Exception
    {
        // The update time is set before the service's check, and the result of super.beforeUpdate
        // is passed on as the answer.
        getEntity().setUpdateTime(new Date());
        areaOrganService.beforeUpdateUser(getEntity(), authDeptIds);
        return super.beforeUpdate();
    }

    /**
     * 所属部门改变时，用户迁入新选的部门（带原部门的角色和岗位），迁出取消的部门
     */
    @Override
    public void afterUpdate() throws Exception
    {
        Integer userId = getEntity().getUserId();
        // Compared as sets, so order and repeats do not count: [3, 5] against stored [5, 3] calls
        // nothing. A null list, never loaded nor sent, leaves the memberships as they are.
        if (userDeptIds != null && !new HashSet<Integer>(userDeptIds).equals(
                new HashSet<Integer>(organDao.getDeptIdsByUserId(userId))))
            areaOrganService.modifyUserDepts(userId, userDeptIds, authDeptIds, defaultRoleId);
    }

    /**
     * 删除用户：标记删除，移出所属部门
     */
    @Override
    public boolean delete(Integer userId) throws Exception
    {
        // The inherited delete is not called; the service's result is returned as it is.
        return areaOrganService.delUser(userId, authDeptIds);
    }

    /**
     * 下载导入用户的模板
     */
    @Service
    public InputFile template() throws Exception
    {
        return areaOrganService.downloadTemplate();
    }

    /**
     * 按模板导入用户，返回每个用户的导入提示
     */
    @Service
    @PlainText
    @Transactional
    public String importUsers(InputFile file) throws Exception
    {
        // The default role is checked before the file is handed to batchUpload, which receives
        // this crud and the same role id.
        areaOrganService.checkRole(defaultRoleId);
        return areaOrganService.batchUpload(file, this, defaultRoleId);
    }

    @Override
    protected Object createListView() throws Exception
    {
        // The department tree on the left is bound to the deptId property, which
        // getComplexCondition reads.
        PageTableView view = new ComplexTableView(new AuthDeptDisplay(), "deptId");

        view.addComponent("姓名", "userName");

        view.addColumn("姓名", "userName").setWidth("150");
        view.addColumn("性别", "sex");
        view.addColumn("手机号码", "phone").setWidth("150");
        view.addColumn("办公电话", "officePhone").setWidth("150");
        view.addColumn("登录名", "loginName");

        view.defaultInit(false);
        // The template button goes to this page's URL plus /template, which is the template
        // service method above.
        view.addButton("导入", "importUsers()");
        view.addButton("导入模板下载", "location.href=crud$.url+'/template'");
        view.importJs("/platform/organ/area/user.js");

        return view;
    }

    @Override
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        view.addComponent("姓名", "userName", true);
        view.addComponent("性别", "sex");
        view.addComponent("手机号码", "phone");
        view.addComponent("证件类型", "idCardType");
        view.addComponent("证件号码", "idCardNo");
        view.addComponent("办公电话", "officePhone");
        view.addComponent("登录名", "loginName");
        // The this. prefix binds to the crud's own defaultRoleId, not to a field of the user.
        view.addComponent("默认角色", "this.defaultRoleId");
        // New users get the selected department in beforeInsert, so the membership choice is
        // offered only when editing an existing user.
        if (!isNew$())
            view.addComponent("所属部门", new CCheckboxGroup("this.userDeptIds"), false);

        view.addDefaultButtons();
        return view;
    }
}
