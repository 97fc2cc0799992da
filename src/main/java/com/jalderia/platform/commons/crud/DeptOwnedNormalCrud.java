package com.jalderia.platform.commons.crud;

import net.cyan.arachne.annotation.Service;

/**
 * 实体本身带deptId属性的部门crud，部门的读写、条件和权限检查都按deptId属性进行
 */
@Service
public class DeptOwnedNormalCrud<E, K> extends DeptOwnedEditableCrud<E, K>
{
}
