/*
 * Loads archives, sync records and sync items by primary key. It also lists the items of a sync
 * record that are still waiting to be synced.
 */
package com.jalderia.ods.archive;

import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class ArchiveSynDao extends GeneralDao
{
    @LoadByKey
    public abstract Archive getArchive(Long archiveId) throws Exception;

    @LoadByKey
    public abstract ArchiveSyn getArchiveSyn(Integer synId) throws Exception;

    /**
     * Sync items use a composite key, so both synId and itemId are needed.
     */
    @LoadByKey
    public abstract ArchiveSynItem getArchiveSynItem(Integer synId,Long itemId) throws Exception;

    /**
     * Treats a null or 0 syned flag as not yet synced.
     */
    @OQL("select i from ArchiveSynItem i where synId=:1 and (syned is null or syned=0)")
    public abstract List<ArchiveSynItem> getNoSynedItems(Integer synId) throws Exception;
}
