package com.jalderia.platform.organ;

import java.util.List;

/**
 * 部门数据接口
 *
 */
public interface DeptOwnedDataProvider<T>
{
    /**
     * 返回指定部门的T
     *
     * @param deptId 部门Id
     * @return 返回指定部门的T列表
     * @throws Exception 从获取时可能抛出的异常
     */
    public List<T> get(Integer deptId) throws Exception;
}
