/*
 * Adds receive queries: lookup by a department's serial, counts and ids of the collects one flow
 * instance sent, and the pages of unnotified receives and backs that ExchangeNotifyService works
 * through, each ordered by receiveId and capped at 100 rows.
 */
package com.jalderia.ods.exchange;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;

/**
 * 收文的存储：按收文序号查找，征求意见的反馈情况
 */
public abstract class ExchangeReceiveDao extends ExchangeDao
{
    /**
     * When a department has several receives with the same serial, limit 1 keeps one of them, and
     * with no order by, which one is not fixed.
     */
    @OQL("select r.receiveBase from Receive r where r.receiveBase.deptId=:1 and r.serial=:2 limit 1")
    public abstract ReceiveBase getReceiveBySerial(Integer deptId, String serial) throws Exception;

    /**
     * The collects a flow instance sent whose receivers have not ended them.
     */
    @OQL("select c.receiveId from Collect c where c.collectInstanceId=:1 and c.receiveBase.state < 3")
    public abstract List<Long> getNoEndCollectIds(Long collectInstanceId) throws Exception;

    /**
     * Counts the same rows that getNoEndCollectIds lists.
     */
    @OQL("select count(c) from Collect c where c.collectInstanceId=:1 and c.receiveBase.state < 3")
    public abstract Integer getNoEndCollectCount(Long collectInstanceId) throws Exception;

    @OQL("select count(c) from Collect c where c.collectInstanceId=:1 and c.receiveBase.state = 0")
    public abstract Integer getNoAcceptedCollectCount(Long collectInstanceId) throws Exception;

    /**
     * Only rows with notified 0 and state 0 are taken; sendDocument stores notified as true when
     * it sends its own notice, so those receives are not messaged again here.
     */
    @OQL("select r from ReceiveBase r where r.notified=0 and r.state=0 order by r.receiveId limit 100")
    public abstract List<ReceiveBase> getNoNotifiedReceives() throws Exception;

    @OQL("select b from Back b where b.notified=0 order by b.receiveId limit 100")
    public abstract List<Back> getNoNotifiedBacks() throws Exception;
}
