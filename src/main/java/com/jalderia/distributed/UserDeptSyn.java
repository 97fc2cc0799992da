/*
 * A plain holder of two values: the id of a synchronization row and the user whose department
 * membership must be processed again.
 */
package com.jalderia.distributed;

/**
 * 待处理的用户部门变化，对应NODE_SYN_S.PFUSERDEPT表的一行，处理后删除
 */
public class UserDeptSyn
{
    /**
     * 同步记录id，对应SYNID_列
     */
    private Long synId_;

    /**
     * 部门发生变化的用户
     */
    private Integer userId;

    public UserDeptSyn()
    {
    }

    /**
     * The trailing underscore in the property name is kept so that it lines up with the SYNID_
     * column.
     */
    public Long getSynId_()
    {
        return synId_;
    }

    public void setSynId_(Long synId_)
    {
        this.synId_ = synId_;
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
