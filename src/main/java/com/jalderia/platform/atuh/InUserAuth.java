/*
 * Extends UserAuth with the department the internal user logged in under; the User constructor
 * keeps only the user's id, and the class is registered under the authorization name inuser.
 */
package com.jalderia.platform.atuh;

import com.jalderia.platform.organ.User;

/**
 * 内部用户的授权信息：用户和登录的部门
 */
@Authorization("inuser")
public class InUserAuth extends UserAuth
{
    private Integer deptId;

    public InUserAuth()
    {
    }

    public InUserAuth(User user, Integer deptId)
    {
        super(user.getUserId());
        this.deptId = deptId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }
}
