/*
 * Adds a nullable Integer scope id, with a plain getter and setter, to AuthObject.
 */
package com.jalderia.platform.appauth;

public class ObjectScope extends AuthObject
{
    protected Integer scopeId;

    public Integer getScopeId()
    {
        return scopeId;
    }

    public void setScopeId(Integer scopeId)
    {
        this.scopeId = scopeId;
    }
}
