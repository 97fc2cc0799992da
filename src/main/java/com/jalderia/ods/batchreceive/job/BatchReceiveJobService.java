/*
 * Provides the per-node operations the scheduled jobs call: fetching the running log, marking a
 * log as failed, running the batch update for a log, and scheduling the next node job. Each
 * operation resolves its dao or service bean for the given node name. Lookup and save failures are
 * logged and swallowed, while execute lets exceptions reach the caller.
 */
package com.jalderia.ods.batchreceive.job;

import com.jalderia.ods.batchreceive.BatchReceiveLogDao;
import com.jalderia.ods.batchreceive.BatchReceiveService;
import com.jalderia.ods.batchreceive.entity.BatchReceiveLog;
import com.jalderia.ods.batchreceive.entity.BatchReceiveLogState;
import com.jalderia.platform.commons.Tools;

import java.sql.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.DateUtils;

/**
 * <p/>
 * 定时批量办结的业务处理service
 */
@Service
public class BatchReceiveJobService
{

    private BatchReceiveLogDao getDao(String dbName) throws Exception
    {
        // The dao is resolved for the given node name on every call.
        return Tools.getBean(BatchReceiveLogDao.class, dbName);
    }

    public BatchReceiveLog getRunningLog(String dbName)
    {
        try
        {
            return getDao(dbName).getRunningLog();
        } catch (Exception e)
        {
            Tools.log(dbName + "\u8282\u70b9\uff0c\u83b7\u53d6log\u5931\u8d25", e);
            return null;
        }
    }

    public void saveErrorLog(BatchReceiveLog log, String dbName)
    {
        // The state is set on the caller's object before saving, so it stays ERROR in memory even
        // if the save fails.
        log.setState(BatchReceiveLogState.ERROR);
        try
        {
            getDao(dbName).save(log);
        } catch (Exception e)
        {
            Tools.log(dbName + "\u8282\u70b9\uff0c\u4fee\u6539log\u5931\u8d25", e);
        }
    }

    public void newJob(Long next, String dbName)
    {
        // The lock is shared by every node, and the sleep runs inside it, so one node's delay
        // holds up scheduling for all the others.
        synchronized (BatchReceiveJobService.class)
        {
            boolean addFail = true;
            int count = 0;
            // 添加任务失败时重试，最多50次
            while (addFail && count < 50)
            {
                try
                {
                    count++;
                    BatchReceiveJobByNode job = Tools.getBean(BatchReceiveJobByNode.class);
                    job.setDbName(dbName);
                    // An InterruptedException here is caught and retried like any other failure.
                    // After 50 failed attempts the method returns without scheduling, which ends
                    // that node's loop.
                    Thread.sleep(next);
                    Tools.run(job);
                    addFail = false;
                } catch (Exception e)
                {
                    Tools.log(dbName + "\u8282\u70b9\uff0c\u5c1d\u8bd5\u6dfb\u52a0\u6279\u91cf\u529e\u7ed3\u626b\u63cf\u4efb\u52a1\u5931\u8d25\uff0c\u5931\u8d25\u6b21\u6570\uff1a" + count);
                }
            }
        }
    }

    public int execute(BatchReceiveLog log, String dbName) throws Exception
    {
        Date endDateLower = log.getEndDateLower();
        Date endDateUpper = log.getEndDateUpper();
        if (endDateUpper != null)
        {
            // One day is added to the upper bound, so an upper date of the 10th is passed on as
            // the 11th. A null bound stays null.
            endDateUpper = DateUtils.toSQLDate(DateUtils.addDate(endDateUpper, 1));
        }

        BatchReceiveService batchReceiveService = Tools.getBean(BatchReceiveService.class);
        batchReceiveService.setDbName(dbName);

        // 撤销已办结状态
        if (log.getCancelReceive())
        {
            // Withdrawal runs first with state {1}, and its result is not counted. The returned
            // count comes only from updateReceiveAndLog, which is given source states {0} and
            // target state 3.
            batchReceiveService.withdrawReceiveAndLog(log, log.getDeptId(), getWithdrawReceiveState(), endDateLower, endDateUpper);
        }
        return batchReceiveService.updateReceiveAndLog(log, log.getDeptId(), getNoDealState(), getDealState(), endDateLower, endDateUpper);
    }

    private int getDealState()
    {
        return 3;
    }

    private int[] getNoDealState()
    {
        return new int[]{0};
    }

    private int[] getWithdrawReceiveState()
    {
        return new int[]{1};
    }

}
