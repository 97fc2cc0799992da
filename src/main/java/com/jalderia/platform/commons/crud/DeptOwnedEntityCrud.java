/*
 * Adds writing a department onto an entity and a query user id to the department-owned entity crud
 * contract.
 */
package com.jalderia.platform.commons.crud;

/**
 * 有机构属性的crud接口
 * <p>
 */
public interface DeptOwnedEntityCrud<E, K> extends DeptOwnedEntityBaseCrud<E, K>, DeptOwnedCrud
{
    public void setDeptId(E entity, Integer deptId) throws Exception;

    public Integer getQueryUserId();

    public void setQueryUserId(Integer userId);
}
