/*
 * Plain pair of an authorization type and the id of the department, user or post it refers to;
 * objectId is read according to authType.
 */
package com.jalderia.platform.appauth;

/**
 * 授权对象：按单位、人员或岗位授权时，授权的类型和对象的id
 *
 */
public class AuthObject
{
    /**
     * Decides which kind of id objectId holds.
     */
    protected AuthType authType;

    /**
     * 部门、用户或岗位的id
     */
    protected Integer objectId;

    public AuthType getAuthType()
    {
        return authType;
    }

    public void setAuthType(AuthType authType)
    {
        this.authType = authType;
    }

    public Integer getObjectId()
    {
        return objectId;
    }

    public void setObjectId(Integer objectId)
    {
        this.objectId = objectId;
    }
}
