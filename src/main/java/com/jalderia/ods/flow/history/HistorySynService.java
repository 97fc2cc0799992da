/*
 * Moves flow instances queued in OdFlowInstanceSyn into history tables whose names end in the
 * record's year. synAll keeps calling syn(BaseJobQueue), which fetches a batch and handles each
 * record through syn(Long, int). A record leaves the queue once it is processed, so the next fetch
 * returns later records. With more than one thread, the batch runs as jobs on a BaseJobQueue and
 * the caller blocks until every job has finished.
 */
package com.jalderia.ods.flow.history;

import com.jalderia.platform.commons.Tools;

import java.util.List;
import java.util.Map;

import net.cyan.commons.collections.BaseJobQueue;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.MutableInteger;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 历史流程同步服务类
 */
public class HistorySynService
{
    @Inject
    public static Provider<HistorySynService> serviceProvider;

    @Inject
    private HistorySynDao dao;

    public void synAll(int threadCount) throws Exception
    {
        BaseJobQueue jobQueue = null;
        // A thread count of 0 or 1 leaves jobQueue null, so each batch runs on the calling thread.
        if (threadCount > 1)
            jobQueue = new BaseJobQueue(threadCount);

        //逐批同步，直到没有待同步的记录或一批记录全部同步失败
        while (syn(jobQueue))
        {
        }

        if (jobQueue != null)
            jobQueue.stop();
    }

    public boolean syn(BaseJobQueue jobQueue) throws Exception
    {
        List<OdFlowInstanceSyn> syns = dao.getSyns();
        // Counts records synced in this batch; a batch in which none succeeded ends the loop.
        final MutableInteger synced = new MutableInteger(0);
        if (syns.size() == 0)
            return false;
        else if (jobQueue != null)
        {
            int size = syns.size();
            // Counts finished jobs, failed or not. The wait loop below compares it with the batch
            // size.
            final MutableInteger i = new MutableInteger(0);
            for (OdFlowInstanceSyn syn : syns)
            {
                final Long instanceId = syn.getInstanceId();
                final Integer year = syn.getYear();
                jobQueue.push(() ->
                {
                    try
                    {
                        HistorySynService service = serviceProvider.get();
                        service.syn(instanceId, year);
                        // All jobs of the batch share synced, so it is updated under its lock.
                        synchronized (synced)
                        {
                            synced.incrementAndGet();
                        }
                    } catch (Throwable e)
                    {
                        Tools.log("syn fail,instanceId:" + instanceId, e);
                    } finally
                    {
                        // Counting in finally lets a failed job still count as finished, so the
                        // wait ends. notify wakes the waiting caller.
                        synchronized (i)
                        {
                            i.incrementAndGet();
                            i.notify();
                        }
                    }
                });
            }

            //等待本批所有任务执行完成
            while (true)
            {
                synchronized (i)
                {
                    // With 3 records, for example, the caller wakes after each job and leaves once
                    // i reaches 3.
                    if (i.get() == size)
                        break;

                    try
                    {
                        i.wait();
                    } catch (InterruptedException e)
                    {
                    }
                }
            }
        } else
        {
            for (OdFlowInstanceSyn syn : syns)
            {
                Long instanceId = syn.getInstanceId();
                Integer year = syn.getYear();
                try
                {
                    syn(instanceId, year);
                    synced.incrementAndGet();
                } catch (Throwable e)
                {
                    Tools.log("syn fail,instanceId:" + instanceId, e);
                }
            }
        }

        // Returns false when every record in the batch failed. Those records are still queued, so
        // the next fetch could return the same batch again.
        synchronized (synced)
        {
            return synced.get() > 0;
        }
    }

    /**
     * 将流程数据复制到按年份区分的历史表中，再删除原表中的数据
     */
    @Transactional
    public void syn(Long instanceId, int year) throws Exception
    {
        // Each row is copied as a column map into the table for its year, so year Y writes to
        // PFFLOWINSTANCE_Y.
        Map<String, Object> instance = (Map<String, Object>) dao.sqlQueryFirst(
                "select * from PFFLOWINSTANCE where INSTANCEID=:", instanceId);

        if (instance != null)
        {
            dao.sqlInsert("PFFLOWINSTANCE_" + year, instance);

            List<Map<String, Object>> steps = dao.sqlQuery("select * from PFFLOWSTEP where INSTANCEID=:",
                    instanceId);
            for (Map<String, Object> step : steps)
                dao.sqlInsert("PFFLOWSTEP_" + year, step);

            List<Map<String, Object>> stepqs = dao.sqlQuery("select * from ODFLOWSTEPQ where INSTANCEID=:",
                    instanceId);
            for (Map<String, Object> stepq : stepqs)
                dao.sqlInsert("ODFLOWSTEPQ_" + year, stepq);

            List<Map<String, Object>> stepds = dao.sqlQuery("select * from ODFLOWSTEPD where INSTANCEID=:",
                    instanceId);
            for (Map<String, Object> stepd : stepds)
                dao.sqlInsert("ODFLOWSTEPD_" + year, stepd);

            // All copies are made before any delete, so a failure while copying leaves the
            // original rows in place.
            dao.delete(OdFlowInstanceSyn.class, instanceId);
            // The ODFLOWINSTANCE row is kept, and its YEAR column records which history tables now
            // hold the instance.
            dao.executeSql("update ODFLOWINSTANCE set YEAR=: where INSTANCEID=:", year, instanceId);
            dao.executeSql("delete from ODFLOWSTEPD where INSTANCEID=:", instanceId);
            dao.executeSql("delete from ODFLOWSTEPQ where INSTANCEID=:", instanceId);
            dao.executeSql("delete from PFFLOWSTEP where INSTANCEID=:", instanceId);
            dao.executeSql("delete from PFFLOWINSTANCE where INSTANCEID=:", instanceId);
        } else
            dao.delete(OdFlowInstanceSyn.class, instanceId);
    }

}
