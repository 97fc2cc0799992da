package com.jalderia.platform.organ;

/**
 * 部门的扩展属性项，由各模块以bean的形式提供，部门维护页面注入所有的扩展属性项
 *
 */
public interface DeptAttributeItem
{
}
