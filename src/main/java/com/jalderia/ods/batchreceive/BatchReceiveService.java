/*
 * Processes, as one batch, the receive records of one department whose sendTime falls within a
 * date range and whose state is in a given set. It either moves each record to a target state or
 * withdraws it, and it records each processed record's prior state under a BatchReceiveLog. The
 * DAO and the withdrawal service are both looked up by dbName, so dbName must be set before either
 * batch method is called. The update path logs each failure and skips it. The withdrawal path
 * stops at the first exception.
 */
package com.jalderia.ods.batchreceive;

import com.jalderia.ods.batchreceive.entity.BatchReceiveLog;
import com.jalderia.ods.batchreceive.entity.BatchReceiveLogReceiveBase;
import com.jalderia.ods.batchreceive.entity.BatchReceiveLogState;
import com.jalderia.ods.batchreceive.entity.BatchWithdrawReceiveLog;
import com.jalderia.ods.exchange.ExchangeReceiveService;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.platform.commons.Tools;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.DataConvert;

/**
 * 批量办结收文并记录日志
 */
public class BatchReceiveService
{
    //dao对象
    private BatchReceiveLogDao dao;

    //节点名称
    private String dbName;

    public String getDbName()
    {
        return dbName;
    }

    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }

    /**
     * Looked up once and cached. A later setDbName does not change which DAO this instance uses.
     */
    protected BatchReceiveLogDao getDao() throws Exception
    {
        if (dao == null)
        {
            dao = Tools.getBean(BatchReceiveLogDao.class, dbName);
        }
        return dao;
    }

    /**
     * 批量办结收文，并保存日志记录
     *
     * @param log          日志
     * @param deptId       机构编号
     * @param beforeStates 前状态
     * @param afterState   目标状态
     * @param endDateLower 结束时间下限
     * @param endDateUpper 结束时间上限
     */
    public int updateReceiveAndLog(BatchReceiveLog log, Integer deptId, int[] beforeStates, int afterState, Date endDateLower, Date endDateUpper) throws Exception
    {
        int result = 0;
        List<BatchReceiveLogReceiveBase> receives = new ArrayList<BatchReceiveLogReceiveBase>();
        List<ReceiveBase> noAcceptedList = getDao().getNoAcceptedList(beforeStates, deptId, endDateLower, endDateUpper);
        for (ReceiveBase receiveBase : noAcceptedList)
        {
            // Read before updateReceiveBase overwrites the state, so the log keeps the state the
            // record had before the change.
            int beforeState = receiveBase.getState().ordinal();
            boolean sucess = updateReceiveBase(receiveBase, afterState);
            // Only successful records are logged and counted: of 5 matches with 1 failing save,
            // receives holds 4 entries and 4 is returned.
            if (sucess)
            {
                receives.add(new BatchReceiveLogReceiveBase(receiveBase.getReceiveId(), beforeState));
                result++;
            }
        }
        // The log is saved once, after the loop, already marked END and holding the successful
        // entries.
        log.setState(BatchReceiveLogState.END);
        log.setReceives(receives);
        getDao().save(log);
        return result;
    }

    /**
     * Each matched record is withdrawn and gets its own BatchWithdrawReceiveLog, saved as it goes.
     * The log itself is neither saved nor given a new state here, and its logId must already be
     * set because each child row copies it. An exception stops the loop; withdrawals and child
     * rows saved before it remain.
     */
    public int withdrawReceiveAndLog(BatchReceiveLog log, Integer deptId, int[] beforeStates, Date endDateLower,
                                     Date endDateUpper)
            throws Exception
    {
        // Uses the dbName node for withdrawals.
        ExchangeReceiveService service = Tools.getBean(ExchangeReceiveService.class, dbName);
        int result = 0;
        List<ReceiveBase> acceptedList = getDao().getNoAcceptedList(beforeStates, deptId, endDateLower, endDateUpper);
        for (ReceiveBase receiveBase : acceptedList)
        {
            service.withdrawReceive(receiveBase.getReceiveId());
            int beforeState = receiveBase.getState().ordinal();
            BatchWithdrawReceiveLog withdrawLog = new BatchWithdrawReceiveLog(receiveBase.getReceiveId(), beforeState);
            withdrawLog.setLogId(log.getLogId());
            getDao().save(withdrawLog);
            result++;
        }
        return result;
    }
    /**
     * 更新接收记录的状态及接收、办结时间
     *
     *
     * @param receiveBase     接收记录
     * @param afterState      更新后状态
     * @throws Exception      异常
     */
    @Transactional
    private boolean updateReceiveBase(ReceiveBase receiveBase, int afterState) throws Exception
    {
        // Any exception during conversion or save is logged with dbName and receiveId and reported
        // as false, so a single bad record does not stop the batch.
        try
        {
            // The int is converted into a ReceiveState before being set. The accept and end times
            // are then stamped from the clock, one call each.
            receiveBase.setState((ReceiveState) DataConvert.getEnumValue(ReceiveState.class, afterState));
            receiveBase.setAcceptTime(new java.util.Date());
            receiveBase.setEndTime(new java.util.Date());
            getDao().save(receiveBase);
            return true;
        }
        catch (Exception e)
        {
            Tools.log(getDbName()+"节点，接收办结失败，receiveId："+receiveBase.getReceiveId(),e);
            return false;
        }
    }

}
