/*
 * Read-only view of a department node as used by department trees and pickers: ids, name, codes
 * and level, plus navigation upward through parentDept and getParentDept(level). The name-list and
 * full-name methods build the path of names from a chosen level down to this node.
 */
package com.jalderia.platform.organ;

import java.io.Serializable;
import java.util.List;

/**
 * 部门的基本信息，部门树、部门选择等组件中的节点
 *
 */
public interface SimpleDeptInfo extends Serializable
{
    Integer getDeptId();

    String getDeptName();

    /**
     * 部门级别（如1为局，2为地区），名称由配置DEPT_LEVELS定义
     *
     * @return 级别，不是部门的节点（如目录、分组）返回-1
     */
    int getLevel();

    Integer getParentDeptId();

    String getDeptCode();

    String getOrgCode();

    SimpleDeptInfo parentDept();

    /**
     * 返回级别为level的最近的上级部门（包括本部门）
     *
     * @param level 部门级别
     * @return 上级部门，没有这个级别的上级部门时返回null
     */
    SimpleDeptInfo getParentDept(int level);

    /**
     * 从指定层级开始到本部门的部门名称列表
     */
    List<String> getAllNameList(int level);

    /**
     * 从指定层级开始到本部门的部门全称
     */
    String getAllName(int level);

    List<String> allNameList();

    String allName();

    Integer valueOf();
}
