/*
 * Runs the ongoing synchronization of switch jobs in the background, keeping one DataSynchronizer
 * per running job in a map shared by every instance. startSwitch prepares the config and record
 * count tables and reserves the job's id in the map. It then hands Tools.run a task that builds
 * the synchronizer, registers it, runs it, and removes the entry once it returns. stopSwitch looks
 * the id up to stop a running synchronizer, and start launches every job that getSwitchingJobs
 * returns. While a job runs, its listeners record the current table and the number of records
 * synced for each table in the source database.
 */
package com.jalderia.distributed;

import com.jalderia.platform.commons.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyan.commons.log.Log;
import net.cyan.commons.log.LogManager;
import net.cyan.commons.util.ObjectFactory;
import net.cyan.datasyn.BaseSynchronizedLog;
import net.cyan.datasyn.DataSynchronizer;
import net.cyan.datasyn.SynchronizedListener;
import net.cyan.datasyn.SynchronizedStruct;

public class SwitchJobService extends SwitchBaseService
{
    /**
     * Keyed by switch id. A null value means the id is reserved but its synchronizer is not built
     * yet. Every access locks on the map itself.
     */
    private static final Map<Integer, DataSynchronizer> SYNCHRONIZERS =
            new HashMap<Integer, DataSynchronizer>();

    /**
     * Sets the id on this instance, then starts; a call for an id already in the map returns
     * without doing anything.
     */
    public void startSwitch(Integer switchId) throws Exception
    {
        setSwitchId(switchId);
        startSwitch();
    }

    private void startSwitch() throws Exception
    {
        // Quick check here; the entry is reserved under the lock again just before the background
        // task is started, so two calls close together start the job only once.
        synchronized (SYNCHRONIZERS)
        {
            //已在切换中的任务不重复启动
            if (SYNCHRONIZERS.containsKey(switchId))
                return;
        }

        final SwitchJob switchJob = getSwitchJob();
        Integer fromNodeId = switchJob.getFromNodeId();
        final Node node;

        //中心节点到节点,节点到中心节点, 统一用节点作为key
        if (fromNodeId == 0)
            node = switchJob.getToNode();
        else
            node = switchJob.getFromNode();

        // Database of the node side of the switch, used only to name the log.
        final String dbName = node.getDbName();

        final SynchronizedStruct struct = loadSyn();
        final String source0 = getSource();
        final String switchSchema = getSwitchSchema();

        // Both tables are made in the switch schema on the source side before the listeners below
        // read and write them.
        DistributeBaseDao synDao = getSynDao();
        synDao.initConfigTable(switchSchema);
        synDao.initRecordCountTable(switchSchema);

        final Integer switchId0 = switchId;
        synchronized (SYNCHRONIZERS)
        {
            if (SYNCHRONIZERS.containsKey(switchId0))
                return;
            // The null placeholder keeps other calls out until the task registers its
            // synchronizer; until then, stopSwitch finds nothing to stop.
            SYNCHRONIZERS.put(switchId0, null);
        }

        Tools.run(new Runnable()
        {
            public void run()
            {
                Log log = LogManager.getLog("com.jalderia.distributed.switch." + dbName);
                DataSynchronizer dataSynchronizer = new DataSynchronizer(struct, log);

                dataSynchronizer.setParallelRecordCount(2000);
                dataSynchronizer.setMaxThread(20);
                dataSynchronizer.setParallel(false);
                // The factory makes a new listener each time the synchronizer asks for one, so
                // currentTable belongs to a single listener.
                dataSynchronizer.setListenerFactory(new ObjectFactory<SynchronizedListener>()
                {
                    public SynchronizedListener create() throws Exception
                    {
                        return
                                new BaseSynchronizedLog(null, log)
                                {
                                    private String currentTable;

                                    @Override
                                    public void onStart(int count)
                                    {
                                        super.onStart(count);
                                        // This bookkeeping runs once per table, and only when the
                                        // batch has records and the table differs from the last
                                        // one this listener saw.
                                        if (count > 0 && (currentTable == null || !currentTable.equals(table)))
                                        {
                                            currentTable = table;
                                            try
                                            {
                                                SynDao synDao = SynDao.getDao(source0);
                                                String ct = synDao.getConfig("CURRENTTABLE", switchSchema);
                                                // CURRENTTABLE is rewritten only when it names
                                                // another table, and only in that case is the record
                                                // count checked.
                                                if (ct == null || !ct.equals(table))
                                                {
                                                    synDao.setConfig("CURRENTTABLE", table, switchSchema);

                                                    int rc = synDao.getRecordCount1(switchSchema, table);
                                                    // -1 is the mark initData stores for tables with
                                                    // triggers; the count from getRecordCount then
                                                    // replaces it. For example, a marked table whose
                                                    // count reads 500 is stored as 500.
                                                    if (rc == -1)
                                                    {
                                                        rc = synDao.getRecordCount(switchSchema, table);
                                                        synDao.setRecordCount(table, rc, switchSchema, null);
                                                    }
                                                }
                                            }
                                            catch (Throwable ex)
                                            {
                                                // Bookkeeping errors are logged and never stop the
                                                // synchronization.
                                                Tools.log(ex);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onEnd()
                                    {
                                        try
                                        {
                                            SynDao synDao = SynDao.getDao(source0);
                                            // Only records synced without error are added. For
                                            // example, 120 handled with 5 errors adds 115 to
                                            // currentTable.
                                            int count = this.count - errorCount;
                                            if (count > 0)
                                                synDao.addSynedCount(currentTable, count, switchSchema);
                                        }
                                        catch (Throwable ex)
                                        {
                                            Tools.log(ex);
                                        }

                                        // The base end handling runs after the count is added,
                                        // even if adding it failed.
                                        super.onEnd();
                                    }
                                };
                    }
                });

                synchronized (SYNCHRONIZERS)
                {
                    // The live synchronizer replaces the reservation so that stopSwitch can reach
                    // it.
                    SYNCHRONIZERS.put(switchId0, dataSynchronizer);
                }

                try
                {
                    dataSynchronizer.start();
                }
                finally
                {
                    // The entry is removed whether start returns or throws, so the job can be
                    // started again.
                    synchronized (SYNCHRONIZERS)
                    {
                        SYNCHRONIZERS.remove(switchId0);
                    }
                }

            }
        });
    }

    public void stopSwitch(Integer switchId) throws Exception
    {
        DataSynchronizer dataSynchronizer;

        synchronized (SYNCHRONIZERS)
        {
            dataSynchronizer = SYNCHRONIZERS.get(switchId);
        }

        // Nothing happens for an id that is not running or is only reserved.
        if (dataSynchronizer != null)
            dataSynchronizer.stop();

    }


    /**
     * 启动时，把数据库正在做切换的全部启动
     *
     * @throws Exception 异常
     */
    public void start() throws Exception
    {
        List<SwitchJob> jobs = switchDao.getSwitchingJobs();
        for (SwitchJob job : jobs)
        {
            // The loaded job is put straight into the cache, so getSwitchJob does not read it
            // again.
            switchJob = job;
            setSwitchId(job.getSwitchId());
            startSwitch();
        }
    }
}
