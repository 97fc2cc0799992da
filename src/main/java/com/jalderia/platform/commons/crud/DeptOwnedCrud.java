/*
 * Declares the department data a department-scoped crud exposes: authorised department ids, a
 * single query department, the departments behind a batch update, top-level departments and a set
 * of query departments.
 */
package com.jalderia.platform.commons.crud;

import java.util.Collection;
import java.util.List;

public interface DeptOwnedCrud
{
    public Collection<Integer> getAuthDeptIds();

    public Integer getDeptId();

    /**
     * 供查询时使用，表示按指定查询
     *
     * @param deptId 机构id
     */
    public void setDeptId(Integer deptId);

    /**
     * 在批量更新操作时取得要操作的数据所属的组织结构id列表
     *
     * @return 要操作的数据所属的组织机构Id对象
     */
    public List<Integer> getDeptIds();

    /**
     * @return 机关id列表
     */
    public Collection<Integer> getTopDeptIds();

    public Collection<Integer> getQueryDeptIds();

    public void setQueryDeptIds(Collection<Integer> queryDeptIds);
}
