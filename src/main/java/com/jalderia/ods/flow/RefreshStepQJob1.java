package com.jalderia.ods.flow;

import com.jalderia.platform.commons.Tools;

public class RefreshStepQJob1 implements Runnable
{
    private long firstEnd;

    private long lastStart;

    private int interval;

    public long getFirstEnd()
    {
        return firstEnd;
    }

    public void setFirstEnd(long firstEnd)
    {
        this.firstEnd = firstEnd;
    }

    public long getLastStart()
    {
        return lastStart;
    }

    public void setLastStart(long lastStart)
    {
        this.lastStart = lastStart;
    }

    public int getInterval()
    {
        return interval;
    }

    public void setInterval(int interval)
    {
        this.interval = interval;
    }

    public void run()
    {
        // Example: firstEnd 100, interval 50, lastStart 200 gives jobs (none,100], 100–150,
        // 150–200 and 200–(none).
        long start = -1;
        long end = firstEnd;

        int c = 0;

        // split the instance id range into segments, each refreshed by its own job
        while(start <= lastStart)
        {
            RefreshStepQJob job = new RefreshStepQJob();
            // The first segment starts at -1, so it gets no lower bound.
            if(start > 0)
                job.setMinInstanceId(start);
            // The segment whose end passes lastStart gets no upper bound, so it covers all later ids.
            if(end <= lastStart)
                job.setMaxInstanceId(end);

            // Each segment keeps its progress under its own numbered config name.
            job.setConfigName("lastRefreshStepQInstanceId_" + (c++));

            Tools.run(job);

            start = end;
            end = end + interval;
        }
    }
}
