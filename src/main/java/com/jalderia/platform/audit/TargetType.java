/*
 * Kinds of object an operation audit can point at, passed to submitAble.
 */
package com.jalderia.platform.audit;

public enum TargetType
{
    /**
     *用户
     */
    User,
    /**
     *部门
     */
    Dept,
    OdFlowInstance,
    /**
     * 手机用户
     */
    MoUser;

}
