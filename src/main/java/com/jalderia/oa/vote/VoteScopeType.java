package com.jalderia.oa.vote;

/**
 * 投票范围类型
 */
public enum VoteScopeType
{
    /**
     * ALL places no restriction on who may vote.
     */
    DEPT, //按部门
    USER, //按用户
    ALL, //无限制
}
