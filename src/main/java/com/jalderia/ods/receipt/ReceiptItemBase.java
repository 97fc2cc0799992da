/*
 * Base for receipt sub-list CRUD pages that logs each add, modify and delete through the
 * subclass's saveBak. A delete is logged only when it succeeds. A modification is logged before
 * the update proceeds, and an addition after the insert completes.
 */
package com.jalderia.ods.receipt;

import com.jalderia.platform.commons.crud.SubListCrud;

import net.cyan.nest.annotation.Inject;

public abstract class ReceiptItemBase<E, K> extends SubListCrud<E, K>
{
    @Inject
    protected ReceiptItemService itemService;

    @Override
    public boolean delete(K key) throws Exception
    {
        // The entity is read before deletion so the log can still describe what was removed.
        E entity = getEntity(key);
        boolean success = super.delete(key);
        if (success)
            saveBak(entity, LogAction.delete);

        return success;
    }

    @Override
    public boolean beforeUpdate() throws Exception
    {
        // The log is written before super.beforeUpdate, so it is saved even when that call returns
        // false.
        saveBak(getEntity(), LogAction.modify);
        return super.beforeUpdate();
    }

    @Override
    public void afterInsert() throws Exception
    {
        super.afterInsert();
        saveBak(getEntity(), LogAction.add);
    }

    protected abstract void saveBak(E entity, LogAction logAction) throws Exception;
}
