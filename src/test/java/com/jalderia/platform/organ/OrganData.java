package com.jalderia.platform.organ;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.PasswordUtils;
import com.jalderia.platform.commons.Tools;

/**
 * Test data for the organ tests (there is no user page in this area): departments and users added as the
 * organisation pages store them.
 */
public final class OrganData
{
    /**
     * Only static helpers; no instances.
     */
    private OrganData()
    {
    }

    /**
     * Adds a live department under the parent at the given level, numbers the tree and returns it.
     */
    public static Dept dept(String name, Integer parentId, int level) throws Exception
    {
        AppServer.url("/");
        Dept dept = new Dept();
        dept.setDeptName(name);
        dept.setShortName(name);
        dept.setParentDeptId(parentId);
        // The level is cast to byte, so it must lie within -128..127.
        dept.setDeptLevel((byte) level);
        // State 0 is live; OrganTest uses 1 for a user that is no longer live.
        dept.setState((byte) 0);
        dept.setOrderId(1);
        OrganDao dao = Tools.getBean(OrganDao.class);
        dao.add(dept);
        // numbered into the tree (left/right values) as the department page's initialisation does
        Tools.getBean(DeptCrud.class).initTree();
        // Reloaded, so the caller gets the stored row.
        return dao.getDept(dept.getDeptId());
    }

    /**
     * Adds a live user with the phone in the department and returns it.
     */
    public static User user(String name, String phone, Integer deptId) throws Exception
    {
        AppServer.url("/");
        User user = new User();
        user.setUserName(name);
        user.setLoginName(name);
        user.setPhone(phone);
        user.setState((byte) 0);
        user.setType(UserType.values()[0]);
        OrganDao dao = Tools.getBean(OrganDao.class);
        dao.add(user);
        UserDept userDept = new UserDept();
        userDept.setUserId(user.getUserId());
        userDept.setDeptId(deptId);
        userDept.setOrderId(1);
        // The department is the user's default one.
        userDept.setDefaultDept(true);
        dao.add(userDept);
        Dept.setUpdated();
        return dao.getUser(user.getUserId());
    }

    /**
     * A browser signed in through the login page as the user, given a password first.
     */
    public static AppServer.Client signIn(User user) throws Exception
    {
        // The hash takes the user id, so the user must already be stored; the same plain password
        // then goes to the login form.
        user.setPassword(PasswordUtils.hashPassword("pass123", user.getUserId()));
        Tools.getBean(OrganDao.class).update(user);
        AppServer.Client client = new AppServer.Client();
        client.post("/login", "loginName", user.getLoginName(), "password", "pass123");
        return client;
    }

    /**
     * A browser signed in as a new user of the department who is its department administrator (role 2).
     */
    public static AppServer.Client administrator(String name, String phone, Integer deptId) throws Exception
    {
        User user = user(name, phone, deptId);
        // Role 2 is granted in the user's own department.
        Tools.getBean(OrganDao.class).add(new UserRole(user.getUserId(), deptId, 2));
        return signIn(user);
    }
}
