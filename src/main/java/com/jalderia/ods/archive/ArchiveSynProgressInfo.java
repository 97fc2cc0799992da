/*
 * Progress state for a sync run, filled by the service through the listener calls and read by the
 * request framework. start sets the total, and each syn call stores the current document and
 * advances index. The percentage and description are built from these fields.
 */
package com.jalderia.ods.archive;

import com.jalderia.platform.commons.Tools;

import java.util.Date;

import net.cyan.arachne.ProgressInfo;

public class ArchiveSynProgressInfo implements ArchiveSynListener, ProgressInfo
{
    private static final long serialVersionUID = 1524745694898709379L;

    private int count;

    private String title;

    private Date time;

    private int index;

    public void start(int count)
    {
        this.count = count;
    }

    public void syn(String title, Date time)
    {
        this.title = title;
        this.time = time;
        index++;
    }

    public String getProgressName()
    {
        return Tools.getMessage("ods.archive.syn.progress.name");
    }

    /**
     * For example, index 3 of count 4 gives 0.75; a count of 0 returns 0 instead of dividing.
     * Since syn fires before archiving, index counts documents started, not finished.
     */
    public float getPercentage()
    {
        if (count > 0)
            return (float) index / count;

        return 0;
    }

    public String getDescription()
    {
        return Tools.getMessage("ods.archive.syn.progress.description", title, time, index, count);
    }
}
