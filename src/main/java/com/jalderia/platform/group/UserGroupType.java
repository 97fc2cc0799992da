/*
 * Two kinds of member a user group can hold: a single user or a whole department.
 */
package com.jalderia.platform.group;

/**
 * 用户组中成员的类型
 */
public enum UserGroupType
{
    user, dept
}
