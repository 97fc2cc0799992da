/*
 * Builds a department, a user linked to it by a UserDept row, and a binding config owned by that
 * user, then asks the binding list page for two departments. The config carries only a user id, so
 * it can be found by department only through its user's UserDept row; department 1 must not show
 * it since the user is linked only to the new department.
 */
package com.jalderia.platform.commons;

import com.jalderia.AppServer;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserDept;
import com.jalderia.weixin.UserWeiXinConfig;

import java.util.Date;

import net.cyan.thunwind.dao.GeneralDao;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Records owned by users are listed by the departments of their users (DeptUserOwnedQuery, through the WeChat
 * binding list that builds on it).
 */
public class DeptUserOwnedQueryTest
{
    @Test
    public void recordsAreListedByTheirUsersDepartments() throws Exception
    {
        AppServer.url("/");
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        Dept dept = new Dept();
        dept.setDeptName("tplat1绑定部门");
        dept.setParentDeptId(1);
        dao.add(dept);
        User user = new User();
        user.setUserName("tplat1绑定用户");
        user.setLoginName("tplat1bind");
        dao.add(user);
        UserDept userDept = new UserDept();
        // Ids are read after add, so the user and department must be added before the link that
        // uses them.
        userDept.setUserId(user.getUserId());
        userDept.setDeptId(dept.getDeptId());
        dao.add(userDept);
        UserWeiXinConfig config = new UserWeiXinConfig();
        config.setUserId(user.getUserId());
        config.setNickName("tplat1昵称");
        config.setBindTime(new Date());
        dao.add(config);

        AppServer.Client admin = AppServer.admin();
        String inDept = admin.get("/weixin/user/showList?deptId=" + dept.getDeptId());
        assertTrue(inDept, inDept.contains("tplat1昵称") && inDept.contains("tplat1绑定用户"));
        String otherDept = admin.get("/weixin/user/showList?deptId=1");
        assertTrue(otherDept, !otherDept.contains("tplat1昵称"));
    }
}
