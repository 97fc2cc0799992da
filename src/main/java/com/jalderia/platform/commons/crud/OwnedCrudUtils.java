/*
 * Moves or copies records to a new owner for an owned crud. Each record is loaded by key, records
 * that are missing or don't belong to the given old owner are skipped, and afterChange is called
 * once at the end if anything changed. Both operations return the number of records handled.
 */
package com.jalderia.platform.commons.crud;

import java.util.Collection;

/**
 * 把记录移动或复制到另一个所有者
 */
public final class OwnedCrudUtils
{
    private OwnedCrudUtils()
    {
    }

    /**
     * 把记录移动到新的所有者；给出原所有者时只移动属于原所有者的记录
     */
    public static <E, K, OK> int moveTo(Collection<K> keys, OK newOwnerKey, OK oldOwnerKey,
                                        BaseOwnedCrud<E, K, OK> crud) throws Exception
    {
        // Counts only records actually moved. Example: keys 1, 2 and 3, where 2 is missing and 3
        // belongs to another owner, give 1.
        int count = 0;
        for (K key : keys)
        {
            E entity = crud.getEntity(key);
            if (entity == null || !isOwnedBy(entity, oldOwnerKey, crud))
                continue;

            // The existing record is updated in place with the new owner.
            crud.setOwnerKey(entity, newOwnerKey);
            crud.update(entity);
            count++;
        }

        // afterChange runs once per batch and not at all when nothing moved.
        if (count > 0)
            crud.afterChange();

        return count;
    }

    /**
     * 把记录复制一份给新的所有者；给出原所有者时只复制属于原所有者的记录
     */
    public static <E, K, OK> int copyTo(Collection<K> keys, OK newOwnerKey, OK oldOwnerKey,
                                        BaseOwnedCrud<E, K, OK> crud) throws Exception
    {
        int count = 0;
        for (K key : keys)
        {
            E entity = crud.getEntity(key);
            if (entity == null || !isOwnedBy(entity, oldOwnerKey, crud))
                continue;

            // The clone gets the new owner and is inserted, so the original record keeps its
            // owner.
            E copy = crud.clone(entity);
            crud.setOwnerKey(copy, newOwnerKey);
            crud.insert(copy);
            count++;
        }

        if (count > 0)
            crud.afterChange();

        return count;
    }

    private static <E, K, OK> boolean isOwnedBy(E entity, OK ownerKey, BaseOwnedCrud<E, K, OK> crud)
            throws Exception
    {
        // A null old owner matches every record. Otherwise equals is called on the given key, so a
        // record with a null owner does not match.
        return ownerKey == null || ownerKey.equals(crud.getOwnerKey(entity));
    }
}
