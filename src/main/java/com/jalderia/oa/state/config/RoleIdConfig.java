package com.jalderia.oa.state.config;

/**
 * 人员状态统计用到的角色设置
 */
public class RoleIdConfig
{
}
