package com.jalderia.platform.commons.crud;

import java.util.Collection;
import java.util.List;

/**
 * 记录属于某个部门的crud：取得记录所属的部门
 */
public interface DeptOwnedEntityBaseCrud<E, K>
{
    /**
     * 记录所属的部门id
     */
    public Integer getDeptId(E entity) throws Exception;

    /**
     * 一组记录所属的部门id，不重复
     */
    public List<Integer> getDeptIds(Collection<K> keys) throws Exception;
}
