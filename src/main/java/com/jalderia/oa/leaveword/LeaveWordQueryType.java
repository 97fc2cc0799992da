/*
 * The two ways an administrator can query leave words.
 */
package com.jalderia.oa.leaveword;

/**
 * 查询留言的类型，值得是管理员查询方式
 */
public enum LeaveWordQueryType
{
    myLeaveWord, allLeaveWord
}
