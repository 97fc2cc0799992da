package com.jalderia.platform.organ;

/**
 * 角色类型
 * role表示是指定岗位
 * group表示是指定岗位组
 * catalog表示是目录
 *
 */
public enum RoleType
{
    /**
     * Tells a single post, a group of posts and a catalog entry apart.
     */
    role, group, catalog
}
