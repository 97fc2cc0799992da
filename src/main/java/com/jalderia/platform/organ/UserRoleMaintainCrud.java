/*
 * Maintains the members of one role, whose id comes from the injected config; each member row
 * links a user, one of that user's departments and the role. The list shows only active users in
 * departments the current user is authorised for, optionally limited to a department and all of
 * its subdepartments, and optionally by a partial user name. Adding gives the role to every
 * department of each chosen user, and deleting splits each row key back into user, department and
 * role ids.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedNormalCrud;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CCombox;
import net.cyan.nest.annotation.Inject;

/**
 * 角色权限成员维护
 *
 */
@Service(url = "/UserRoleMaintain")
public class UserRoleMaintainCrud extends DeptOwnedNormalCrud<UserRole, String>
{
    @Like("user.userName")
    private String userName;

    private boolean all;

    private Integer queryDeptLeftValue;

    private Integer queryDeptRightValue;

    @Inject
    private OrganDao dao;

    @Inject
    protected DeptService deptService;

    @Inject
    private UserRoleMaintainConfig config;

    public Integer getRoleId()
    {
        // Never returns null: when no role id is configured, every role-dependent operation stops
        // here with a NoErrorException.
        Integer roleId = config.getRoleId();
        if (roleId == null)
            throw new NoErrorException("未配置");

        return roleId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public boolean isAll()
    {
        return all;
    }

    public void setAll(boolean all)
    {
        this.all = all;
    }

    public Integer getQueryDeptLeftValue()
    {
        return queryDeptLeftValue;
    }

    public void setQueryDeptLeftValue(Integer queryDeptLeftValue)
    {
        this.queryDeptLeftValue = queryDeptLeftValue;
    }

    public Integer getQueryDeptRightValue()
    {
        return queryDeptRightValue;
    }

    public void setQueryDeptRightValue(Integer queryDeptRightValue)
    {
        this.queryDeptRightValue = queryDeptRightValue;
    }

    public String getOrderField()
    {
        return null;
    }

    @Override
    public String getKey(UserRole entity) throws Exception
    {
        // User, department and role joined by underscores; for example, user 7, department 3 and
        // role 2 give "7_3_2", which deleteAll later splits on the same separator.
        return entity.getUserId() +"_"+ entity.getDeptId() +"_"+ getRoleId().toString();
    }

    public String getAlias()
    {
        return "u";
    }

    @Override
    protected void beforeQuery() throws Exception
    {
        // When subdepartments are included, the selected department id is cleared and replaced by
        // that department's left and right bounds, which getComplexCondition then compares against
        // each row's department.
        if(getDeptId() != null && all)
        {
            Dept queryDept = dao.load(Dept.class, getDeptId());
            if(queryDept != null)
            {
                setDeptId(null);
                queryDeptLeftValue = queryDept.getLeftValue();
                queryDeptRightValue = queryDept.getRightValue();
            }
        }
    }

    protected String getComplexCondition() throws Exception
    {
        if (getRoleId() == null)
            throw new NoErrorException("参数错误");

        StringBuilder sql = new StringBuilder();

        // Rows must belong to active users (state 0) in authorised departments and hold the
        // configured role.
        sql.append( "u.user.state = 0 and u.deptId in ?authDeptIds");
        sql.append(" and u.roleId=" + getRoleId());

        // A row passes when its department's left value is at least the query department's and its
        // right value at most the query department's; for example, bounds 10 and 20 admit a
        // department with bounds 12 and 15.
        sql.append(" and u.dept.leftValue >= ?queryDeptLeftValue and u.dept.rightValue <= ?queryDeptRightValue");

        if (!StringUtils.isEmpty(userName))
            sql.append(" and u.user.userName like '%'||?userName||'%'");


        return sql.toString();
    }

    protected Object createListView() throws Exception
    {
        ComplexTableView view = new ComplexTableView(new AuthDeptDisplay(),
                "deptId", true);

        view.addComponent("姓名", "userName");
        view.addComponent("包括下属部门", new CCombox("all").setNullable(false));

        view.addColumn("姓名", "user.userName");
        view.addColumn("所属部门", "dept.getAllName(2)").setWidth("500px");
        view.addColumn("角色权限名称", "role.roleName").setWidth("500px");

        view.addButton(Buttons.query());
        view.addButton(Buttons.delete());
        // The add button runs the client action addUserToRole() in place of the standard add
        // action.
        view.addButton(Buttons.add().setAction("addUserToRole()"));

        view.importJs("/platform/organ/userrolemaintain.js");

        return view;
    }

    @Service(method = HttpMethod.post)
    public void addUserToRole(Integer[] userIds) throws Exception
    {
        if (getRoleId() == null)
            throw new NoErrorException("参数错误");

        if (dao.load(Role.class, getRoleId()) == null)
            throw new NoErrorException("找不到权限");

        // Each user gets one role link per department they belong to; for example, user 7 in
        // departments 3 and 8 with role 2 gives rows keyed "7_3_2" and "7_8_2".
        for(Integer userId : userIds)
        {
            User user = dao.load(User.class, userId);
            for (Dept dept : user.getDepts())
            {
                UserRole userRole = new UserRole();
                userRole.setRoleId(getRoleId());
                userRole.setUserId(userId);
                userRole.setDeptId(dept.getDeptId());
                dao.save(userRole);
            }
        }
    }

    @Override
    public int deleteAll() throws Exception
    {
        // Keys are the strings built by getKey, and keys whose role part differs from the
        // configured role are skipped. The count returned is the number of keys received, skipped
        // ones included.
        String[] keys = (String[]) getKeys();
        if (keys != null)
        {
            Integer roleId = getRoleId();
            for(String key : keys)
            {
                String[] keyId = key.split("_");
                if (!roleId.equals(Integer.valueOf(keyId[2])))
                    continue;
                // The first two key parts are the user id and the department id, in getKey's
                // order, and together with the role id they name the row to load.
                UserRole userRole = dao.load(UserRole.class, Integer.valueOf(keyId[0]),Integer.valueOf(keyId[1]), roleId);
                dao.delete(userRole);
            }

            return keys.length;
        }

        return 0;
    }
}
