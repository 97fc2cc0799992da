/*
 * Handles entities that belong to an owner whose key sits in the property named by
 * getOwnerField(). A new entity takes its owner key from this crud's own property of that name.
 * Moving or copying one key or many keys is handed to OwnedCrudUtils along with the new and old
 * owner keys.
 */
package com.jalderia.platform.commons.crud;

import java.util.Arrays;
import java.util.Collections;

import net.cyan.commons.util.BeanUtils;

public abstract class BaseOwnedCrud<E, K, OK> extends BaseNormalCrud<E, K> implements OwnedCrud<E, K, OK>
{
    @SuppressWarnings("unchecked")
    public void initEntity(E entity) throws Exception
    {
        super.initEntity(entity);

        // The owner is read from this crud, not from the entity, so the crud needs a readable
        // property with the same name as the entity's owner field.
        setOwnerKey(entity, (OK) BeanUtils.getValue(this, getOwnerField()));
    }

    @SuppressWarnings("unchecked")
    public OK getOwnerKey(E entity) throws Exception
    {
        return (OK) BeanUtils.getValue(entity, getOwnerField());
    }

    public void setOwnerKey(E entity, OK ownerKey) throws Exception
    {
        BeanUtils.setValue(entity, getOwnerField(), ownerKey);
    }

    public void moveTo(K key, OK newOwnerKey, OK oldOwnerKey) throws Exception
    {
        OwnedCrudUtils.moveTo(Collections.singleton(key), newOwnerKey, oldOwnerKey, this);
    }

    public void moveAllTo(K[] keys, OK newOwnerKey, OK oldOwnerKey) throws Exception
    {
        setKeys(keys);

        OwnedCrudUtils.moveTo(Arrays.asList(keys), newOwnerKey, oldOwnerKey, this);
    }

    public void copyTo(K key, OK newOwnerKey, OK oldOwnerKey) throws Exception
    {
        OwnedCrudUtils.copyTo(Collections.singleton(key), newOwnerKey, oldOwnerKey, this);
    }

    public void copyAllTo(K[] keys, OK newOwnerKey, OK oldOwnerKey) throws Exception
    {
        setKeys(keys);

        OwnedCrudUtils.copyTo(Arrays.asList(keys), newOwnerKey, oldOwnerKey, this);
    }
}
