/*
 * Records one archive export: an inherited user log entry plus the archives it packaged, stored
 * through the ODARCHIVEEXPLOGFILES link table. initLog fills the user data, the file list and the
 * time in one call. count is a computed column over the file links and is not set by code here.
 */
package com.jalderia.ods.archive;

import com.jalderia.platform.log.UserLog;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ComputeColumn;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ManyToMany;

@Entity(table="ODARCHIVEEXPLOG",keys="logId")
public class ArchiveExpLog extends UserLog
{
    @NotSerialized
    @ManyToMany(table="ODARCHIVEEXPLOGFILES")
    private List<Archive> files;

    @NotSerialized
    @ComputeColumn("count(files)")
    private Integer count;

    public List<Archive> getFiles()
    {
        return files;
    }

    public void setFiles(List<Archive> files)
    {
        this.files = files;
    }

    public Integer getCount()
    {
        return count;
    }

    public void setCount(Integer count)
    {
        this.count = count;
    }

    /**
     * Each id becomes a bare Archive carrying only archiveId; an empty array yields an empty list.
     * Returns this so the call can be chained.
     */
    public ArchiveExpLog initLog(Long[] archiveIds, UserOnlineInfo userOnlineInfo) throws Exception
    {
        fill(userOnlineInfo);
        setFiles(Arrays.stream(archiveIds).map(id->{
            Archive archive = new Archive();
            archive.setArchiveId(id);
            return archive;
        }).collect(Collectors.toList()));

        setLogTime(new Date());

        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality rests on logId alone.
        return this == o || o instanceof ArchiveExpLog
                && getLogId().equals(((ArchiveExpLog) o).getLogId());
    }
}
