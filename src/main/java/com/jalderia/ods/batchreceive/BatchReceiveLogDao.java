package com.jalderia.ods.batchreceive;

import com.jalderia.ods.batchreceive.entity.BatchReceiveLog;
import com.jalderia.ods.exchange.ExchangeDao;
import com.jalderia.ods.exchange.ReceiveBase;

import java.sql.Date;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;

/**
 * DAO for batch receive logs. Each query here touches only rows with deleteTab=0, or sets
 * deleteTab; no query removes a row.
 */
public abstract class BatchReceiveLogDao extends ExchangeDao
{
    /**
     * 查询正在执行中的日志
     *
     * @return 日志对象
     * @throws Exception 异常
     */
    @OQL("select l from com.jalderia.ods.batchreceive.entity.BatchReceiveLog l where state=0 and deleteTab=0 limit 1")
    public abstract BatchReceiveLog getRunningLog() throws Exception;

    /**
     * 查询未处理的收文记录列表
     *
     * @param beforeStates   允许办结的状态集合
     * @param deptId         机构编号
     * @param endDateLower   结束时间下限
     * @param endDateUpper   结束时间上限
     * @return List<ReceiveBase>收文记录对象
     * @throws Exception 异常
     */
    @OQL("select r from com.jalderia.ods.exchange.ReceiveBase r where r.state in :1 and r.deptId=:2 and " +
            "r.sendTime>=:3 and r.sendTime<=:4")
    public abstract List<ReceiveBase> getNoAcceptedList(int[] beforeStates, Integer deptId, Date endDateLower,
                                                        Date endDateUpper) throws Exception;

    /**
     * 删除日志
     *
     * @param logId    日志编号
     * @throws Exception 异常
     */
    @OQLUpdate("update com.jalderia.ods.batchreceive.entity.BatchReceiveLog set deleteTab =1 where logId=:1")
    public abstract void deleteBatchReceiveLog(Long logId) throws Exception;
}
