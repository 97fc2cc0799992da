/*
 * Drives a switch job through its life. startSwitch marks the job STARTING, builds the switch
 * schema, the synced tables and the initial data, marks it SWITCHING, and hands it to
 * SwitchJobService for ongoing synchronization. finishSwitch checks that no table has records
 * left, stops the synchronizer, moves the job's departments from the source node to the target,
 * and refreshes the department and user lists of both nodes. stopSwitch puts the job back to
 * NOSTARTED. An optional listener is told the table names and count as setup goes on.
 */
package com.jalderia.distributed;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.organ.Dept;

import java.io.File;
import java.util.Date;
import java.util.List;

import net.cyan.commons.security.SecurityUtils;
import net.cyan.commons.transaction.Transactional;
import net.cyan.datasyn.DataSynchronizer;
import net.cyan.datasyn.SynchronizeMode;
import net.cyan.datasyn.SynchronizedInfo;
import net.cyan.datasyn.SynchronizedStruct;
import net.cyan.nest.annotation.Inject;

public class SwitchService extends SwitchBaseService
{
    /**
     * May be null; every report is guarded, so setup runs without reporting when none is set.
     */
    private DataInitListener listener;

    @Inject
    private SwitchJobService jobService;

    public DataInitListener getListener()
    {
        return listener;
    }

    public void setListener(DataInitListener listener)
    {
        this.listener = listener;
    }

    public void startSwitch() throws Exception
    {
        SwitchJob job = getSwitchJob();
        job.setStartTime(new Date());
        job.setState(SwitchState.STARTING);
        // STARTING is stored before setup, so a reloaded list no longer offers Start for this job.
        switchDao.update(job);

        // If any step throws, the job stays STARTING here, and SwitchJobCrud.startSwitch then
        // calls stopSwitch to reset it.
        initSwitch();
        initTables();
        initData();

        job.setState(SwitchState.SWITCHING);
        switchDao.update(job);
        jobService.startSwitch(switchId);
    }

    protected void initSwitch() throws Exception
    {
        String switchSchema = getSwitchSchema();
        getSynDao().initTables(switchSchema);
        // The job's departments are passed to the switch schema through setDeptsAndRefreshUsers.
        getSynDao().setDeptsAndRefreshUsers(getSwitchJob().getDepts(), switchSchema);
    }

    protected void initTables() throws Exception
    {
        String switchSchema = getSwitchSchema();
        DistributeBaseDao synDao = getSynDao();
        synDao.initSignTable(switchSchema);

        File file = synService.getSynFile("switch");
        Date lastModified = new Date(file.lastModified());
        // The MD5 and modification time of the "switch" sync file form a sign; the tables are
        // rebuilt only when the stored sign is missing or either value differs.
        String sign = SecurityUtils.md5(file);

        // this.synDao is the same DAO that getSynDao has just cached.
        Sign sn = this.synDao.getSign("switch", switchSchema);
        if (sn == null || !sn.getLastModified().equals(lastModified)
                || !sn.getSign().equals(sign))
        {
            if (sn == null)
            {
                sn = new Sign();
                sn.setName("switch");
            }
            sn.setLastModified(lastModified);
            sn.setSign(sign);

            if (listener != null)
                listener.setState("distributed.datainit.inittables", "distributed.datainit.inittables_desc");

            SynchronizedStruct struct = loadSyn();

            struct.initTables();

            // Built from getSource and getTarget, where the centre side is an empty name.
            DataSynchronizer dataSynchronizer = new DataSynchronizer(getSource(), getTarget(), null, false);

            for (SynchronizedInfo table : struct.getTables())
            {
                if (listener != null)
                    listener.setTable(table.getTable());

                // Each table is set to SynchronizeMode.table before it is created.
                table.setMode(SynchronizeMode.table);
                dataSynchronizer.initTable(table);
            }

            // saved once every table is built, so a failed build is done again at the next start
            synDao.updateSign(sn, switchSchema);
        }
    }

    //regSign为按表的处理次序递增的序号
    protected void initData() throws Exception
    {
        String switchSchema = getSwitchSchema();
        DistributeBaseDao synDao = getSynDao();

        // Counts from any earlier run are cleared, so progress starts from nothing.
        synDao.initRecordCountTable(switchSchema);
        synDao.clearRecordCounts(switchSchema);

        int regSign = 0;
        SynchronizedStruct struct = loadSyn();

        if (listener != null)
            listener.setTableCount(struct.getTables().size());

        for (SynchronizedInfo table : struct.getTables())
        {
            if (listener != null)
                listener.setTable(table.getTable());

            // A table without triggers is loaded here only when its condition refers to DTDEPTS or
            // DTUSERS; any other such table gets no entry. For example, table A with triggers,
            // table B with a DTDEPTS condition and table C with no condition give A sign 0, B sign
            // 1, and C nothing.
            List<String> triggerList = table.getTriggerList();
            if (triggerList == null)
            {
                String condition = table.getCondition();
                if (condition != null)
                {
                    if (condition.contains("DTDEPTS"))
                    {
                        synDao.initDataByCondition1(table.getTable(), switchSchema, table.getKeys(), condition, regSign++);
                    }
                    else if (condition.contains("DTUSERS"))
                    {
                        synDao.initDataByCondition1(table.getTable(), switchSchema, table.getKeys(), condition, regSign++);
                    }
                }
            }
            else
            {
                // -1 marks the count as unknown; the listener in SwitchJobService reads the real
                // count when syncing of that table starts.
                synDao.setRecordCount(table.getTable(), -1, switchSchema, regSign++);
            }
        }
    }

    @Transactional
    public void finishSwitch() throws Exception
    {
        // Nothing is changed until every table in the record count list has a current count of 0;
        // the first table with more records throws NoErrorException naming it.
        String switchSchema = getSwitchSchema();
        DistributeBaseDao synDao = getSynDao();
        List<RecordCount> recordCounts = synDao.getRecordCounts(switchSchema, null);
        for (RecordCount count : recordCounts)
        {
            int rc = synDao.getRecordCount(switchSchema, count.getTableName());
            if (rc > 0)
                throw new NoErrorException("distributed.switch.hasRemain", count.getTableName());
        }

        // The synchronizer is stopped before the department lists change.
        jobService.stopSwitch(switchId);

        SwitchJob job = getSwitchJob();

        synDao.clearDeptsAndUsers(switchSchema);
        // Each department leaves the source node and joins the target; a side with id 0 has no
        // list updated here.
        for (Dept dept : job.getDepts())
        {
            if (job.getFromNodeId() != 0)
                job.getFromNode().getDepts().remove(dept);
            if (job.getToNodeId() != 0)
                job.getToNode().getDepts().add(dept);
        }

        job.setEndTime(new Date());
        job.setState(SwitchState.SUCCESS);
        switchDao.update(job);

        // Each node's new department list is written to the sync and backup schemas in its own
        // database, and to its sync schema through the centre's switchDao.
        if (job.getFromNodeId() != 0)
        {
            Node fromNode = job.getFromNode();
            switchDao.update(fromNode);
            SynDao dao = SynDao.getDao(fromNode.getDbName());
            dao.setDeptsAndRefreshUsers(fromNode.getDepts(), fromNode.getSynSchema());
            dao.setDeptsAndRefreshUsers(fromNode.getDepts(), fromNode.getBakSchema());
            switchDao.setDeptsAndRefreshUsers(fromNode.getDepts(), fromNode.getSynSchema());
        }

        if (job.getToNodeId() != 0)
        {
            Node toNode = job.getToNode();
            switchDao.update(toNode);
            SynDao dao = SynDao.getDao(toNode.getDbName());
            dao.setDeptsAndRefreshUsers(toNode.getDepts(), toNode.getSynSchema());
            dao.setDeptsAndRefreshUsers(toNode.getDepts(), toNode.getBakSchema());
            switchDao.setDeptsAndRefreshUsers(toNode.getDepts(), toNode.getSynSchema());
        }
    }

    /**
     * Used when starting fails: the state goes back to NOSTARTED so Start is offered again, and
     * any synchronizer running for the id is stopped.
     */
    public void stopSwitch() throws Exception
    {
        SwitchJob job = getSwitchJob();
        job.setState(SwitchState.NOSTARTED);
        switchDao.update(job);
        jobService.stopSwitch(switchId);
    }
}
