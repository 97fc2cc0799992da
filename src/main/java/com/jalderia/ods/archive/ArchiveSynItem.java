/*
 * Persistent record tying one sync run (synId) to one archived document (archiveId). It stores
 * whether that document was pushed and the error text if it failed. The two ids form the composite
 * key. The loaded run and archive objects are kept out of serialized output. Equality and hashing
 * use only the key pair.
 */
package com.jalderia.ods.archive;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 文件同步项
 *
 */
@Entity(table = "ODARCHIVESYNITEM", keys = {"synId", "archiveId"})
public class ArchiveSynItem
{
    /**
     * 同步ID
     */
    private Integer synId;

    /**
     * 同步信息
     */
    @NotSerialized
    private ArchiveSyn syn;

    /**
     * 文件ID
     */
    private Long archiveId;

    /**
     * 归档信息
     */
    @NotSerialized
    private Archive archive;

    /**
     * 是否已经同步
     */
    @ColumnDescription(defaultValue = "0")
    private Boolean syned;

    /**
     * 同步出错信息
     */
    @ColumnDescription(type = "varchar(4000)")
    private String error;

    public Integer getSynId()
    {
        return synId;
    }

    public void setSynId(Integer synId)
    {
        this.synId = synId;
    }

    public Long getArchiveId()
    {
        return archiveId;
    }

    public void setArchiveId(Long archiveId)
    {
        this.archiveId = archiveId;
    }

    public ArchiveSyn getSyn()
    {
        return syn;
    }

    public void setSyn(ArchiveSyn syn)
    {
        this.syn = syn;
    }

    public Archive getArchive()
    {
        return archive;
    }

    public void setArchive(Archive archive)
    {
        this.archive = archive;
    }

    public Boolean getSyned()
    {
        return syned;
    }

    public void setSyned(Boolean syned)
    {
        this.syned = syned;
    }

    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    // Two items are equal when both key fields match, whatever their sync state, so synId and
    // archiveId must both be set before comparing.
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof ArchiveSynItem)) return false;

        ArchiveSynItem that = (ArchiveSynItem) o;

        return synId.equals(that.synId) && archiveId.equals(that.archiveId);
    }

    public int hashCode()
    {
        int result;
        // Standard 31-multiplier combination of the two key hashes; like equals, it needs both
        // keys non-null.
        result = synId.hashCode();
        result = 31 * result + archiveId.hashCode();
        return result;
    }
}
