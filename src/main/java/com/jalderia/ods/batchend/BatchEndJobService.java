/*
 * Drives batch ending for one database per call. getRunningLog fetches a pending log. execute
 * turns the log's type, users and date range into a call on the strategy from BatchEndContext.
 * saveErrorLog marks a log ERROR, and newJob schedules the next BatchEndJobByNode pass. Lookup and
 * save failures are logged instead of thrown.
 */
package com.jalderia.ods.batchend;

import com.jalderia.platform.commons.Tools;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.json.JsonParser;
import net.cyan.nest.annotation.Inject;

@Service
public class BatchEndJobService
{
    @Inject
    private BatchEndContext batchEndContext;

    /**
     * The dao is looked up for the given dbName on each call.
     */
    private BatchEndLogDao getDao(String dbName) throws Exception
    {
        return Tools.getBean(BatchEndLogDao.class, dbName);
    }


    /**
     * Because the exception is swallowed, BatchEndJobByNode treats a failed lookup like an empty
     * queue and waits the longer delay.
     */
    public BatchEndLog getRunningLog(String dbName)
    {
        try
        {
            BatchEndLog log = getDao(dbName).getRunningLog();
            return log;
        }catch (Exception e)
        {
            Tools.log(dbName+"节点，获取log失败",e);
            return null;
        }
    }


    public void saveErrorLog(BatchEndLog log,String dbName)
    {
        // The state is set before saving, so the object is ERROR even if the save fails and the
        // failure is only logged.
        log.setState(BatchEndLogState.ERROR);
        try
        {
            getDao(dbName).save(log);
        }catch (Exception e)
        {
            Tools.log(dbName+"节点，修改log失败",e);
        }
    }


    /**
     * 重新建立专门的周期批量办结线程，时间间隔为next
     */
    public  void newJob(Long next, String dbName)
    {
        // The class-wide lock serializes scheduling for all databases, and the sleep happens while
        // the lock is held, so concurrent callers wait through each other's delays.
        synchronized (BatchEndJobService.class)
        {
            boolean addFail = true;
            int tryAdd = 0;
            do
            {
                //尝试添加线程
                try
                {
                    tryAdd++;
                    BatchEndJobByNode job = Tools.getBean(BatchEndJobByNode.class);
                    job.setDbName(dbName);

                    // Each retry sleeps again. After 50 failed attempts, this call starts no job.
                    Thread.sleep(next);
                    Tools.run(job);
                    addFail = false;
                } catch (Exception e)
                {
                    Tools.log(dbName + "节点，尝试添加批量办结扫描任务失败，失败次数："+ tryAdd);
                }

            } while (addFail && tryAdd<50);
        }
    }


    /**
     * 按log中的办结类型、用户和时间范围办结任务步骤，并将其办结信息记录到日志表log中
     * @param log   batchEndLog实体类，用于存储此次自动办结记录
     * @param dbName    节点号
     * @return  办结成功的任务步骤记录数
     */
    public int execute(BatchEndLog log, String dbName) throws Exception
    {
        Date endDateLower = log.getEndDateLower();
        Date endDateUpper = log.getEndDateUpper();
        if(endDateUpper != null)
        {
            // The stored upper day is inclusive, but the queries use receiveTime < upper. So day D
            // becomes D+1, and steps received late on D still match.
            endDateUpper = DateUtils.toSQLDate(DateUtils.addDate(endDateUpper, 1));
        }
        String type = log.getEndType();

        BatchEndService batchEndService = batchEndContext.getBatchEndService();
        batchEndService.setDbName(dbName);

        List<Integer> userIds = new JsonParser(log.getEndUserId()).parse(ArrayList.class);

        // deal moves steps from the getNoDealState codes to 3, and read moves them from 12 or 13
        // to 14. Any other type ends nothing and returns 0.
        if ("deal".equals(type))// 按待办办结
        {
            return batchEndService.updateStepAndLog(userIds, log, type, getNoDealState(), getDealState(), endDateLower, endDateUpper);
        } else if ("read".equals(type))// 按已阅办结
        {
            return batchEndService.updateStepAndLog(userIds, log, type, getNoReadState(), getReadState(), endDateLower, endDateUpper);
        }
        return 0;
    }

    private int getDealState()
    {
        return 3;
    }

    private int[] getNoDealState()
    {
        return new int[]{0,2,6,7,9,10,15};
    }

    private int getReadState()
    {
        return 14;
    }

    private int[] getNoReadState()
    {
        return new int[]{12,13};
    }
}
