/*
 * Declares a keyed crud whose records carry an owner key in a named field, with access to that key
 * and single and batch operations that move or copy records to a new owner, each also given the
 * old owner key.
 */
package com.jalderia.platform.commons.crud;

import net.cyan.crud.KeyBaseCrud;

/**
 * 记录有所有者（如所属的分组、部门）的crud，记录可以移动或复制到另一个所有者
 *
 * @param <E>  记录类型
 * @param <K>  记录的主键类型
 * @param <OK> 所有者的主键类型
 */
public interface OwnedCrud<E, K, OK> extends KeyBaseCrud<E, K>
{
    /**
     * 记录中保存所有者主键的字段
     */
    public String getOwnerField();

    public OK getOwnerKey(E entity) throws Exception;

    public void setOwnerKey(E entity, OK ownerKey) throws Exception;

    public void moveTo(K key, OK newOwnerKey, OK oldOwnerKey) throws Exception;

    public void moveAllTo(K[] keys, OK newOwnerKey, OK oldOwnerKey) throws Exception;

    public void copyTo(K key, OK newOwnerKey, OK oldOwnerKey) throws Exception;

    public void copyAllTo(K[] keys, OK newOwnerKey, OK oldOwnerKey) throws Exception;
}
