/*
 * Kinds of role scope: a direct scope, or a catalog switchable to one.
 */
package com.jalderia.platform.organ;

/**
 * 角色范围类型
 * scope表示【roleName】【scopeName】
 * catalog表示【catalogName】可以切换成scope
 *
 */
public enum RoleScopeType
{
    scope, catalog
}
