/*
 * Lists six kinds of group member, from departments and users to groups, stations and custom.
 */
package com.jalderia.platform.group;

/**
 * 成员的类型
 */
public enum MemberType
{
    dept, user, deptgroup, usergroup, station, custom
}
