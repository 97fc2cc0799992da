package com.jalderia.oa.userfile;

/**
 * Distinguishes a share granted to a single user from one granted to a whole department.
 */
public enum ShareType
{
    //用户
    USER,
    //部门
    DEPT
}
