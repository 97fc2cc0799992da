package com.jalderia.platform.organ;

import java.util.List;

/**
 * 部门树中的一个部门，可以访问上级部门和下级部门
 *
 */
public interface DeptInfo extends SimpleDeptInfo
{
    /**
     * Parent in the department tree. allParentDeptIds ends with the root, so the chain of parents
     * stops there.
     */
    DeptInfo parentDept();

    DeptInfo getParentDept(int level);

    /**
     * 直接下级部门，不包括已删除的部门，按排序号排序
     *
     * @return 下级部门列表
     */
    List<DeptInfo> subDepts();

    /**
     * 所有下级部门，包括下级的下级，不包括本部门
     *
     * @return 部门列表，按树的顺序
     */
    List<DeptInfo> allSubDepts();

    /**
     * 本部门及所有下级部门的id
     *
     * @return 部门id列表，第一个为本部门
     */
    List<Integer> allSubDeptIds();

    /**
     * 本部门及所有上级部门的id
     *
     * @return 部门id列表，第一个为本部门，最后一个为根部门
     */
    List<Integer> allParentDeptIds();
}
