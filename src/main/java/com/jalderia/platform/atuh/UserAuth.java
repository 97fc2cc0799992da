/*
 * Carries only an Integer user id, registered under the authorization name user; InUserAuth
 * extends it with a department.
 */
package com.jalderia.platform.atuh;

/**
 * 以用户id认证的授权信息，接口调用时作为当前用户
 */
@Authorization("user")
public class UserAuth implements AuthorizationObj
{
    private Integer userId;

    public UserAuth()
    {
    }

    public UserAuth(Integer userId)
    {
        this.userId = userId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }
}
